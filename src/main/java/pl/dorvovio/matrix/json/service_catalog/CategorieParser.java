/*
 * Builds a category tree from JSON whose categories nest through ChildCategories arrays. parseList
 * finds the first Categories array in the document and walks it with parseCategorie, which
 * recurses into each child array before building the enclosing node. Three instance lists are
 * shared scratch state for that recursion and are never reset, so a second parseList on one
 * instance also returns the first call's categories.
 */
package pl.dorvovio.matrix.json.service_catalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.json.JsonParser;
import pl.dorvovio.matrix.model.catalog.Categorie;

public class CategorieParser extends JsonParser<Categorie> {

	private ArrayList<Categorie> categories = new ArrayList<Categorie>();
	private ArrayList<Categorie> nestedParents = new ArrayList<Categorie>();
	private ArrayList<Categorie> childCategories= new ArrayList<Categorie>();
    private static final String CATEGORIES = "Categories";
    private static final String CHILD_CATEGORIES = "ChildCategories";
    private static final String NAME = "Name";
    private static final String ID = "Id";
    private static final String IMAGE_PATH = "ImageUrl";
    private static final String ICON_PATH = "IconPath";


	/**
	 * When attachChildren is true, the current contents of childCategories are attached as this category's
	 * children.
	 */
	public Categorie parseObject(JsonNode node, Boolean attachChildren) {

        Categorie categorie = new Categorie();

        categorie.setIdCategorie(getNodeValue(node.get(ID)));
        categorie.setName(getNodeValue(node.get(NAME)));
        String icon = getNodeValue(node.get(IMAGE_PATH));

        // ImageUrl takes precedence; IconPath is read only when ImageUrl gives an empty string,
        // and a non-empty result marks the photo as present.
        if (icon.isEmpty()) {
            icon = getNodeValue(node.get(ICON_PATH));
        }
        if (!icon.isEmpty()) {
            categorie.setPhotoExist(true);
        }

        categorie.setImagePath(icon);

        if (attachChildren)
        	categorie.addChildCategorie(childCategories);

		return categorie;
	}

	@Override
	public List<Categorie> parseList(String jsonStr) throws IOException {

		if(jsonStr != null) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode services = mapper.readTree(jsonStr).findValue(CATEGORIES);

            // A Categories value that is not an array yields an empty list, and a null input
            // yields null.
            if (services.isArray()){
                parseCategorie(services.getElements(), Boolean.valueOf(true));
                return categories;
            }else {
                return new ArrayList<Categorie>();
            }
        } else {
            return null;
        }
	}

	private void parseCategorie(Iterator<JsonNode> nodes, Boolean header) {
		while (nodes.hasNext()){

			JsonNode obj  = nodes.next();
			JsonNode child = obj.findValue(CHILD_CATEGORIES);

            // A node with an empty ChildCategories array is a leaf; a node whose ChildCategories
            // is not an array is skipped.
            if (child.isArray()){
            	if (child.size() != 0) {
	            	Iterator<JsonNode> it = child.getElements();
	            	// Below the top level, leaves already collected for the enclosing parent are set
	            	// aside while this node gathers its own children.
	            	ArrayList<Categorie> siblings = new ArrayList<Categorie>();
	            	if (!header) {
	            		siblings.addAll(childCategories);
	            		childCategories.clear();
	            	}
	                // Recursion fills childCategories with leaves and nestedParents with nested parents
	                // before this node is built.
	                parseCategorie(it, Boolean.valueOf(false));
	                // Example: top-level A has leaf B and parent C, and C holds leaf D; the
	                // recursion leaves childCategories as [B] and nestedParents as [C with D], so
	                // A is built with children B and C. A parent two levels down also lands in
	                // nestedParents, so it is attached to the top-level node and not to its direct
	                // parent.
	                if (header) {
		            	// A top-level node takes the nested parents collected in nestedParents as well as
		            	// its leaves.
		            	childCategories.addAll(nestedParents);
		            	nestedParents.clear();
		            	categories.add(parseObject(obj, Boolean.valueOf(true)));
		            } else {
		            	nestedParents.add(parseObject(obj, Boolean.valueOf(true)));

		            }
		            // Restoring the saved siblings lets the enclosing level go on collecting its
		            // own leaves.
		            childCategories.clear();
		            childCategories.addAll(siblings);
	            } else {
	            	childCategories.add(parseObject(obj, Boolean.valueOf(false)));
	            }
            }

		}
	}

	@Override
	public Categorie parseObject(JsonNode node) {
		return null;
	}

}
