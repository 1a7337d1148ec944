/*
 * Holds the app's checked exceptions: a wrapper that carries a cause and gives a user-facing text,
 * and two message-only ones for an unsupported content type and an unsupported page type.
 */
package hu.jalmetra.EContentViewer;

public class Exceptions {

	public static class ApplicationException extends Exception {
		private static final long serialVersionUID = 1L;

		public ApplicationException(String message, Throwable cause) {
			super(message, cause);
		}

		/** The message shown to the user: the cause's message where there is one. */
		public String getError() {
			Throwable cause = getCause();
			// The cause's text is preferred. With a null cause, or a cause whose message is null,
			// the wrapper's own message is returned, which may itself be null.
			if (cause != null && cause.getMessage() != null)
				return cause.getMessage();
			return getMessage();
		}
	}

	public static class ContentTypeNotSupportedException extends Exception {
		private static final long serialVersionUID = 1L;

		public ContentTypeNotSupportedException(String message) {
			super(message);
		}
	}

	public static class PageTypeNotSupportedException extends Exception {
		private static final long serialVersionUID = 1L;

		public PageTypeNotSupportedException(String message) {
			super(message);
		}
	}
}
