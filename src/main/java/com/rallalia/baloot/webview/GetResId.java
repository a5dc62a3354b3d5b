/*
 * Looks up resource ids by name at run time, so layouts, drawables and views can be found without
 * referring to the generated R class. Each method asks the context's Resources for the name under
 * one fixed resource type, always within the context's own package; the caller chooses the type by
 * choosing the method.
 */
package com.rallalia.baloot.webview;

import android.content.Context;

public class GetResId {

    public static int getResId_Layout(Context context,String strName)
    {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // pass names that are present in the package.
        return context.getResources().getIdentifier(strName, "layout", context.getPackageName());
    }

    public static int getResId_String(Context context,String strName)
    {
        return context.getResources().getIdentifier(strName, "string", context.getPackageName());
    }
    public static int getResId_Drawable(Context context,String strName)
    {
        return context.getResources().getIdentifier(strName, "drawable", context.getPackageName());
    }
    public static int getResId_Style(Context context,String strName)
    {
        return context.getResources().getIdentifier(strName, "style", context.getPackageName());
    }
    public static int getResId_Id(Context context,String strName)
    {
        return context.getResources().getIdentifier(strName, "id", context.getPackageName());
    }
    public static int getResId_Color(Context context,String strName)
    {
        return context.getResources().getIdentifier(strName, "color", context.getPackageName());
    }
    public static int getResId_Attr(Context context,String strName)
    {
        return context.getResources().getIdentifier(strName, "attr", context.getPackageName());
    }
    public static int getResId_Styleable(Context context,String strName)
    {
        return context.getResources().getIdentifier(strName, "styleable", context.getPackageName());
    }

}
