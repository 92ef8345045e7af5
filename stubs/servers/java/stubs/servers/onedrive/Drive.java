// One user's drive in the OneDrive replacement (OneDriveServer): folders and files in memory.
package stubs.servers.onedrive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Items by id, under a root; names are unique within a folder (compared without case, as OneDrive does). Items are
 * rendered as driveItem JSON maps (id, name, size, dates, parentReference, a folder or a file facet).
 */
final class Drive {

    static final class Item {
        final String id;
        String name;
        Item parent;
        final boolean folder;
        byte[] content;
        final long created;
        long modified;
        final List<Item> children = new ArrayList<Item>();

        Item(String id, String name, boolean folder, byte[] content, long created) {
            this.id = id;
            this.name = name;
            this.folder = folder;
            this.content = content;
            this.created = created;
            this.modified = created;
        }
    }

    final String driveId;
    final Item root;
    private final Map<String, Item> items = new HashMap<String, Item>();
    private int lastId = 100;

    Drive(String driveId) {
        this.driveId = driveId;
        root = new Item(driveId + "!" + lastId, "root", true, null, System.currentTimeMillis());
        items.put(root.id, root);
    }

    Item item(String id) {
        return items.get(id);
    }

    Item child(Item folder, String name) {
        for (Item child : folder.children) {
            if (child.name.equalsIgnoreCase(name)) return child;
        }
        return null;
    }

    /** The item at a path below the root such as "/Documents/report.txt", or null. */
    Item atPath(String path) {
        Item item = root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            item = item.folder ? child(item, name) : null;
            if (item == null) return null;
        }
        return item;
    }

    /** A name that no item of the folder has: the name itself, or "name 1.ext", "name 2.ext"... */
    String freeName(Item folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        String free = name;
        for (int i = 1; child(folder, free) != null; i++) {
            free = base + " " + i + extension;
        }
        return free;
    }

    Item add(Item folder, String name, boolean isFolder, byte[] content, long created) {
        Item item = new Item(driveId + "!" + (++lastId), name, isFolder, content, created);
        items.put(item.id, item);
        move(item, folder);
        return item;
    }

    void move(Item item, Item folder) {
        if (item.parent != null) item.parent.children.remove(item);
        item.parent = folder;
        folder.children.add(item);
    }

    /** Copies the item (with what a folder holds) into the folder under the name given. */
    Item copy(Item item, Item folder, String name) {
        Item copy = add(folder, name, item.folder, item.content, System.currentTimeMillis());
        for (Item child : new ArrayList<Item>(item.children)) {
            copy(child, copy, child.name);
        }
        return copy;
    }

    void delete(Item item) {
        for (Item child : new ArrayList<Item>(item.children)) {
            delete(child);
        }
        // An item is removed outright together with everything below it; OneDrive moves deleted
        // items to the recycle bin, from which they can be restored.
        items.remove(item.id);
        item.parent.children.remove(item);
    }

    /** Whether the item is the folder or lies below it. */
    static boolean within(Item item, Item folder) {
        for (Item at = item; at != null; at = at.parent) {
            if (at == folder) return true;
        }
        return false;
    }

    /** The items below the folder whose names hold the text (without case), depth first. */
    void search(Item folder, String text, List<Item> found) {
        for (Item child : folder.children) {
            // Only names are matched here; OneDrive's search also looks at file content and
            // metadata.
            if (child.name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) found.add(child);
            if (child.folder) search(child, text, found);
        }
    }

    String path(Item item) {
        return item == root ? "/drive/root:" : path(item.parent) + "/" + item.name;
    }

    Map<String, Object> json(Item item) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", item.id);
        json.put("name", item.name);
        json.put("size", size(item));
        json.put("createdDateTime", date(item.created));
        json.put("lastModifiedDateTime", date(item.modified));
        if (item.parent != null) {
            Map<String, Object> parent = new LinkedHashMap<String, Object>();
            parent.put("driveId", driveId);
            parent.put("id", item.parent.id);
            parent.put("path", path(item.parent));
            json.put("parentReference", parent);
        }
        Map<String, Object> facet = new LinkedHashMap<String, Object>();
        if (item.folder) {
            facet.put("childCount", item.children.size());
        } else {
            facet.put("mimeType", mimeType(item.name));
        }
        json.put(item.folder ? "folder" : "file", facet);
        return json;
    }

    private static long size(Item item) {
        long size = item.content == null ? 0 : item.content.length;
        for (Item child : item.children) {
            size += size(child);
        }
        return size;
    }

    static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".txt")) return "text/plain";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        // Only these five endings get a type, and every other file reports
        // application/octet-stream, while OneDrive recognises many more file types.
        return "application/octet-stream";
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
