/*
 * Each typed getter passes its resource type to one private lookup. That lookup calls
 * Resources.getIdentifier with the context's own package name. getString turns an id into text and
 * gives "" when the id is unknown.
 */
package com.xh.libcommon.tools;

import android.content.Context;
import android.content.res.Resources;

/** Resource ids by name in the app's package: 0 for a name that is not there. */
public class ResourcesUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getIdId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static String getString(Context context, int id) {
        try {
            return context.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            // An unknown id ends here. For example, getString(ctx, getStringId(ctx, "nope"))
            // passes id 0, which throws NotFoundException and yields "".
            return "";
        }
    }

    private static int getId(Context context, String name, String type) {
        // A null or empty name returns 0 without asking Resources at all.
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
