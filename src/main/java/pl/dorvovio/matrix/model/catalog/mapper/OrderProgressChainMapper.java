/*
 * Converts order progress chain steps between OrderProgressChain and OrderProgressChainRealm. A
 * step may hold child steps. The single-step methods convert those children through the list
 * methods, which call the single-step methods back, so a nested chain is copied depth first.
 * ProductRealmMapper uses the list methods to carry a product's progress chain.
 */
package pl.dorvovio.matrix.model.catalog.mapper;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.OrderProgressChain;
import pl.dorvovio.matrix.model.catalog.realmModel.OrderProgressChainRealm;

public class OrderProgressChainMapper {

    public static OrderProgressChainRealm getRealmOrderProgressChain(OrderProgressChain opc){
        OrderProgressChainRealm realm = new OrderProgressChainRealm();
        realm.setActiveStep(opc.isActiveStep());
        // Children are copied only when the list exists and has at least one entry. For an empty
        // list, setChild is not called, so the new object keeps whatever child value its
        // constructor leaves rather than an empty list.
        if(opc.getChild() != null && opc.getChild().size() > 0)
            realm.setChild(getRealmOrderProgressChainList(opc.getChild()));
        realm.setCreatedDate(opc.getCreatedDate());
        realm.setImagePath(opc.getImagePath());
        realm.setId(opc.getId());
        realm.setImageSkinId(opc.getImageSkinId());
        realm.setLine1(opc.getLine1());
        realm.setLine2(opc.getLine2());
        realm.setTitle(opc.getTitle());
        realm.setHeight(opc.getHeight());
        realm.setImageSkinId(opc.getImageSkinId());
        realm.setObjectId(opc.getObjectId());
        realm.setPhotoExist(opc.isPhotoExist());
        realm.setWidth(opc.getWidth());
        return realm;
    }
    public static OrderProgressChain getOrderProgressChain(OrderProgressChainRealm opc){
        OrderProgressChain progressChain = new OrderProgressChain();
        progressChain.setActiveStep(opc.isActiveStep());
        // The storage direction's rule applies here too: a child list of size 0 is skipped, not
        // copied.
        if(opc.getChild() != null && opc.getChild().size() > 0)
            progressChain.setChild(getOrderProgressChainList(opc.getChild()));
        progressChain.setCreatedDate(opc.getCreatedDate());
        progressChain.setImagePath(opc.getImagePath());
        progressChain.setId(opc.getId());
        progressChain.setImageSkinId(opc.getImageSkinId());
        progressChain.setLine1(opc.getLine1());
        progressChain.setLine2(opc.getLine2());
        progressChain.setTitle(opc.getTitle());
        progressChain.setHeight(opc.getHeight());
        progressChain.setImageSkinId(opc.getImageSkinId());
        progressChain.setObjectId(opc.getObjectId());
        progressChain.setPhotoExist(opc.isPhotoExist());
        progressChain.setWidth(opc.getWidth());
        return progressChain;
    }


    /**
     * Null input gives null output; otherwise order is kept. For example, steps [A, B], where A
     * holds one child, give a two-element list whose first item holds one converted child.
     */
    public static RealmList<OrderProgressChainRealm> getRealmOrderProgressChainList(List<OrderProgressChain> opcList) {
        RealmList<OrderProgressChainRealm> list = null;
        if(opcList != null) {
            list = new RealmList<>();
            for (int i =0; i < opcList.size(); i ++){
                list.add(getRealmOrderProgressChain(opcList.get(i)));
            }
        }
        return list;
    }

    /**
     * Returns a new mutable ArrayList, or null when the Realm list is null.
     */
    public static List<OrderProgressChain> getOrderProgressChainList(RealmList<OrderProgressChainRealm> opcList) {
        List<OrderProgressChain> list = null;
        if(opcList != null) {
            list = new ArrayList<>();
            for (int i =0; i < opcList.size(); i ++){
                list.add(getOrderProgressChain(opcList.get(i)));
            }
        }
        return list;
    }


}
