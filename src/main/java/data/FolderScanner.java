package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the folders the user added and the files the user picked, in SharedPreferences.
 */
public final class FolderScanner {
    private static final int MAX_RECORDED = 50;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fp_folders", Context.MODE_PRIVATE);
    }

    /** Saved tree URIs in the order they were added. */
    public static List<Uri> savedFolders(Context context) {
        List<Uri> folders = new ArrayList<>();
        for (String line : prefs(context).getString("trees", "").split("\n")) {
            if (!line.isEmpty()) folders.add(Uri.parse(line));
        }
        return folders;
    }

    public static void saveFolder(Context context, Uri treeUri) {
        List<Uri> folders = savedFolders(context);
        if (folders.contains(treeUri)) return;
        String trees = prefs(context).getString("trees", "");
        prefs(context).edit().putString("trees", trees.isEmpty() ? treeUri.toString() : trees + "\n" + treeUri).apply();
    }

    /** The files of the saved folders, then the remembered picks (newest pick first). */
    public static List<FileItem> scanFolders(Context context) {
        List<FileItem> items = FolderQuery.queryFolders(context.getContentResolver(), savedFolders(context));
        JSONArray recorded = recorded(context);
        for (int i = 0; i < recorded.length(); i++) {
            JSONObject o = recorded.optJSONObject(i);
            if (o == null) continue;
            FileItem item = new FileItem(Uri.parse(o.optString("uri")), o.optString("name"), o.optString("mime"),
                    o.optLong("size"), o.optLong("date"), o.optInt("type"), o.optInt("source"));
            item.duration = o.optLong("duration");
            items.add(item);
        }
        return items;
    }

    /** Puts a picked item first among the remembered picks, keeping at most 50. */
    public static void recordAccess(Context context, FileItem item) {
        JSONArray old = recorded(context);
        JSONArray updated = new JSONArray();
        try {
            updated.put(new JSONObject().put("uri", item.key()).put("name", item.name).put("mime", item.mimeType)
                    .put("size", item.size).put("date", item.dateModified).put("type", item.type)
                    .put("source", item.source).put("duration", item.duration));
        } catch (JSONException e) {
            return;
        }
        for (int i = 0; i < old.length() && updated.length() < MAX_RECORDED; i++) {
            JSONObject o = old.optJSONObject(i);
            if (o != null && !item.key().equals(o.optString("uri"))) updated.put(o);
        }
        prefs(context).edit().putString("recent", updated.toString()).apply();
    }

    private static JSONArray recorded(Context context) {
        try {
            return new JSONArray(prefs(context).getString("recent", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
