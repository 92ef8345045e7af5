package com.cyravia.mcm.rest.sharepoint;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CollectionsListData;

import java.util.List;

public class SharepointFileNameHelper {
  /**
   * The last entry is a regex-style escaped backslash, so as a plain string it holds two
   * backslashes.
   */
  private static String[] notAllowedSharepointFileSigns =
      { ":", "*", "(", ")", "{", "}", "~", "%", "&", "<", ">", "[", "]", "#", "?", "|", ".", "\\\\" };

  private static String[] notAllowedSharepointFileFirstSign = { "_", "-", "_vti_" };

  /*
   * Removes all not allowed characters.
   */
  public static String removeNotAcceptedCharacters(String inputName) {
    // A name without a dot is filtered as a whole. Otherwise only the part before the
    // last dot is filtered, and the extension is kept as is, e.g. "a b(1).txt" becomes "ab1.txt".
    if (inputName.lastIndexOf(".") < 0) {
      return inputName.replaceAll("[^a-zA-Z0-9_]", "");
    }
    String tmpName = inputName.substring(inputName.lastIndexOf("."));
    inputName = inputName.substring(0, inputName.lastIndexOf(".")).replaceAll("[^a-zA-Z0-9_]", "");
    inputName = inputName + tmpName;
    return inputName;
  }

  /*
   * Maps Rest2010ids to the created items.
   */
  public static List<Item> mapIds(List<Item> items, CollectionsListData listDataItems) {
    // Matched entries are removed from this list, so the passed listDataItems is modified, and
    // each entry is assigned to at most one item.
    List<CollectionsListData.CollectionWorkspace.CollectionElement> entries = listDataItems.workspace.entries;

    for (int i = 0; i < items.size(); i++) {
      String countId = createLibraryForRestName(items.get(i).getName());
      for (int j = 0; j < entries.size(); j++) {
        // This is a contains test, so an entry whose title merely includes countId also matches;
        // the first such entry wins.
        if (entries.get(j).title.contains(countId)) {
          items.get(i).setSharePointRest2010ID(entries.get(j).title);
          entries.remove(j);
          break;
        }
      }
    }
    return items;
  }

  /*
   * Creates the sharepoint name by a fail count.
   */
  public static String createLibraryForRestName(String filename, int i) {
    // Fail count 0 gives the bare name; count n adds n-1, e.g. ("a b", 2) gives "AB1" and 1 gives
    // "AB0".
    if (i == 0) {
      return createLibraryForRestName(filename);
    } else {
      return createLibraryForRestName(filename) + String.valueOf(i - 1);
    }
  }

  /*
   * Formats the name to an appropriate library id title.
   */
  public static String createLibraryForRestName(String filename) {
    // An empty filename throws at charArray[0]; a null one throws NullPointerException.
    char charArray[] = filename.toCharArray();
    charArray[0] = Character.toUpperCase(charArray[0]);
    // Stops before the last character so that i+1 stays in bounds; a trailing space is just
    // removed later.
    for (int i = 1; i < charArray.length - 1; i++) {
      char c = charArray[i];
      if (c == ' ') {
        char c1 = charArray[i + 1];
        c1 = Character.toUpperCase(c1);
        charArray[i + 1] = c1;
      }
    }
    filename = new String(charArray);
    filename = filename.replaceAll("\\s", "");
    // A leading digit gets the c_ prefix, e.g. "1 plan" becomes "c_1Plan". A name made only of
    // whitespace throws here.
    if (Character.isDigit(filename.charAt(0))) {
      filename = "c_" + filename;
    }
    return filename;
  }
}
