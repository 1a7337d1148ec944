/*
 * Holds helpers that the page tests share. asset reads a bundled asset as text. render builds a
 * page's HTML, fails if any template placeholder is left in it and then runs
 * assertScriptCallsResolve. That check collects every function the HTML calls and fails unless the
 * page, ecv.js, cordova.js or ecv.js's ECV_ACTIONS list defines it. Page tests that call render
 * get both checks.
 */
package hu.jalmetra.EContentViewer.Pages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Checks shared by the page tests: the template is filled and every script call resolves. */
public final class PageChecks {

	/**
	 * Only static helpers, so the class is never instantiated.
	 */
	private PageChecks() {
	}

	public static String asset(String name) throws Exception {
		return Toolkit.toString(ApplicationContext.getAppContext().getAssets().open(name));
	}

	/** The page's HTML, after checking its template placeholders are filled and its calls resolve. */
	public static String render(PageBase page) throws Exception {
		String html = page.renderContent();
		for (String placeholder : Arrays.asList("{title}", "{body}", "{script}", "{script_deviceready}", "{style}",
				"{scale_init}", "{target_density}", "{css_resize}", "{script_bodyload}", "{body_css}", "{date}"))
			assertFalse(placeholder + " left in the page", html.contains(placeholder));
		assertScriptCallsResolve(html);
		return html;
	}

	/**
	 * Every function the page calls (onclick handlers, MyPlugin.x, plain calls in its scripts) is
	 * defined by the page, by the asset scripts, or is one of ecv.js's navigation actions.
	 */
	public static void assertScriptCallsResolve(String html) throws Exception {
		// The two scripts are joined, so a definition in either counts.
		String scripts = asset("js/ecv.js") + asset("js/cordova.js");
		Set<String> defined = new HashSet<String>();
		// Only declarations of the form function name( count. A function assigned to a variable
		// with no name is not seen as defined.
		Matcher fn = Pattern.compile("function\\s+([A-Za-z_$][\\w$]*)\\s*\\(").matcher(scripts + html);
		while (fn.find())
			defined.add(fn.group(1));
		// ECV_ACTIONS must be present in the scripts. Its items are split on commas with the
		// quotes removed, so "linkMe", "linkNext" gives linkMe and linkNext.
		Matcher actions = Pattern.compile("var ECV_ACTIONS = \\[([^\\]]*)\\]").matcher(scripts);
		assertTrue(actions.find());
		Set<String> actionNames = new HashSet<String>();
		for (String a : actions.group(1).split(","))
			actionNames.add(a.trim().replace("\"", ""));
		defined.addAll(actionNames);

		StringBuilder code = new StringBuilder();
		// Inline handler attributes in any case, with double-quoted values only. Their code is
		// collected together with javascript: links and script bodies.
		Matcher attr = Pattern.compile("(?i)on[a-z]+=\"([^\"]*)\"").matcher(html);
		while (attr.find())
			code.append(attr.group(1)).append('\n');
		Matcher href = Pattern.compile("href=\"javascript:([^\"]*)\"").matcher(html);
		while (href.find())
			code.append(href.group(1)).append('\n');
		// (?s) lets a script body span lines, and the lazy match ends at the first closing tag.
		Matcher script = Pattern.compile("(?s)<script[^>]*>(.*?)</script>").matcher(html);
		while (script.find())
			code.append(script.group(1)).append('\n');

		// Keywords that come before "(" and a few globals that the pages call without defining.
		Set<String> ignored = new HashSet<String>(Arrays.asList("function", "if", "for", "while", "switch", "return",
				"catch", "typeof", "$", "Date", "RegExp", "parseFloat", "parseInt", "setTimeout"));
		// The name must not follow a word character, $ or a dot, so method calls are skipped. In
		// "x.foo(bar(1))" only bar is checked.
		Matcher call = Pattern.compile("(^|[^\\w$.])([A-Za-z_][\\w$]*)\\s*\\(").matcher(code);
		while (call.find()) {
			String name = call.group(2);
			if (!ignored.contains(name))
				assertTrue("undefined function " + name, defined.contains(name));
		}
		// Calls through MyPlugin must name one of ecv.js's actions, not just any defined function.
		Matcher plugin = Pattern.compile("MyPlugin\\.(\\w+)\\(").matcher(code);
		while (plugin.find())
			assertTrue("no action " + plugin.group(1), actionNames.contains(plugin.group(1)));
	}
}
