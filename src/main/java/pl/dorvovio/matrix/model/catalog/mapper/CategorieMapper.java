/*
 * Converts catalog categories between the plain Categorie model and the CategorieRealm storage
 * class, field by field in both directions. Child categories are converted through the list
 * helpers, which call the single-category methods again. A whole category tree is therefore copied
 * in one call, and every category node in the result is a newly created object.
 */
package pl.dorvovio.matrix.model.catalog.mapper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.model.catalog.realmModel.CategorieRealm;

public class CategorieMapper {


    /**
     * c must not be null. The children are converted before the scalar fields are copied. The
     * recursion stops only at categories whose child list is null or empty.
     */
    public static CategorieRealm getRealmCategorie(Categorie c){
        CategorieRealm cr = new CategorieRealm();
        cr.setChildCategories(getRealmCategorieList(c.getChildrenCategorie()));
        cr.setHeight(c.getHeight());
        cr.setIdCategorie(c.getIdCategorie());
        cr.setImagePath(c.getImagePath());
        cr.setName(c.getName());
        cr.setObjectId(c.getObjectId());
        cr.setParentId(c.getParentId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setSelected(c.isSelected());
        return cr;
    }

    /**
     * Null input returns null and an empty list returns an empty RealmList, so callers can tell
     * missing children apart from no children. Element order is kept.
     */
    public static RealmList<CategorieRealm> getRealmCategorieList(List<Categorie> cList) {
        RealmList<CategorieRealm> list = null;
        if(cList != null) {
            list = new RealmList<>();
            for (int i =0; i < cList.size(); i ++){
                list.add(getRealmCategorie(cList.get(i)));
            }
        }
        return list;
    }


    public static Categorie getCategorie(CategorieRealm c){
        Categorie cr = new Categorie();
        cr.addChildCategorie(getCategorieList(c.getChildCategories()));
        cr.setHeight(c.getHeight());
        cr.setIdCategorie(c.getIdCategorie());
        cr.setImagePath(c.getImagePath());
        cr.setName(c.getName());
        cr.setObjectId(c.getObjectId());
        cr.setParentId(c.getParentId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setSelected(c.isSelected());
        return cr;
    }

    /**
     * Follows the same null and order rules as the storage direction. For example, a list holding
     * one category with two children gives a one-element ArrayList whose category holds two
     * converted children.
     */
    public static List<Categorie> getCategorieList(RealmList<CategorieRealm> cList) {
        ArrayList<Categorie> list = null;
        if(cList != null) {
            list = new ArrayList<>();
            for (int i =0; i < cList.size(); i ++){
                list.add(getCategorie(cList.get(i)));
            }
        }
        return list;
    }


    /**
     * This overload takes query results and otherwise behaves like the RealmList version, reading
     * each element by index.
     */
    public static List<Categorie> getCategorieList(RealmResults<CategorieRealm> cList) {
        ArrayList<Categorie> list = null;
        if(cList != null) {
            list = new ArrayList<>();
            for (int i =0; i < cList.size(); i ++){
                list.add(getCategorie(cList.get(i)));
            }
        }
        return list;
    }

}
