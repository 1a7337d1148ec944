/*
 * Renders a schematic map page: an image with clickable areas whose coordinates are rescaled to
 * the displayed image width. On device ready the image is reloaded with a timestamp query and
 * fixMap runs on load; fixMap also runs on orientation changes and window resizes. The page id is
 * pushed into the shared context at construction, and zooming up to 4x is enabled.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public class CPSchematicMap extends ContentPage
{
    public CPSchematicMap(int id, String lang)
    {
        super(id, lang);

        // Stored under "schematicMapId" as soon as the page is built, before any rendering.
        SharedContext.pushValue("schematicMapId", id);
    }
    
    protected void renderTitle()
    {
        setContentPart(Enums.PagePartName.ptnTitle, "CPSchematicMap");
    }
    
    protected void renderBody()
    {
        String html = "";
        if(!Toolkit.isNullOrEmpty(getContent().getContent_start()))
            html = html + getContent().getContent_start();

        setContentPart(Enums.PagePartName.ptnBody, html);
    }
    
    protected void renderDeviceReadyScript()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("var imgPath = $(\"#image\").attr(\"src\");");
        sb.append("var now = new Date();");
        sb.append("$(\"#image\").load(function(){ fixMap(); });");
        // The timestamp query gives a new URL on each load, so the image is fetched again and the
        // load handler runs fixMap once its width is known.
        sb.append("$(\"#image\").attr(\"src\", imgPath+'?'+ now.getTime()).load();");
        
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());        
    }
    
    @Override
	protected void renderOrientationScript()
	{
		super.renderOrientationScript();
		setContentPart(Enums.PagePartName.ptnOrientationScript, "fixMap();");
	}
    
    @Override
   	protected void renderScale()
   	{
   		// Starts at 1:1 and allows pinch zoom up to four times.
   		setContentPart(Enums.PagePartName.ptnInitialScale, "1.0");
   		setContentPart(Enums.PagePartName.ptnMaxScale, "4.0");
   		setContentPart(Enums.PagePartName.ptnScaleEnabled, "yes");
   	}
    
    @Override
   	protected void renderScript()
   	{
   		super.renderScript();
   		StringBuilder sb = new StringBuilder();
   		sb.append("function fixMap(){");
   		sb.append(" console.log('>>>>>>>> fixMap called');");
   		sb.append(" $('area').each(function(index){");
   		// The first call saves the original coords, and later calls start from the saved values,
   		// so repeated resizes do not compound the scaling.
   		sb.append("    if($(this).attr('coords_saved')) {");
   		sb.append(" \t\t$(this).attr('coords', $(this).attr('coords_saved'));");
   		sb.append(" \t  } else {");
   		sb.append("      $(this).attr('coords_saved', $(this).attr('coords'));");
   		sb.append("    }");
   		sb.append("    coords = $(this).attr('coords').split(',');");
   		sb.append("    for(var i=0; i<coords.length; i++){");
   		// Scales by displayed width over pic_width; for example, "10,20,30,40" with pic_width 1000
   		// shown 500 wide becomes "5,10,15,20".
   		sb.append("        coords[i] = coords[i] * $(\"#image\").width()/pic_width;");
   		sb.append("    }");
   		// Areas with two or fewer values get empty coords.
   		sb.append("    if(coords.length > 2){");
   		sb.append("        $(this).attr('coords', coords.join(','));");
   		sb.append("    }else{");
   		sb.append("        $(this).attr('coords','');");
   		sb.append("    }");
   		sb.append(" });");
   		sb.append("}");
   		
   		setContentPart(Enums.PagePartName.ptnScript, sb.toString());
   	}
    
    @Override
    protected void renderWindowResizeScript(){
    	// Resizing changes the image width, so the areas are rescaled from their saved
    	// coordinates.
    	setContentPart(Enums.PagePartName.ptnWindowResizeScript, "fixMap();");	
    }
}
