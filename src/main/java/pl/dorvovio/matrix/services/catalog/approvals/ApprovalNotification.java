/*
 * Sends an approve or decline for one open approval order, found by its id, as an Observable that
 * emits that id once and then completes. On subscription it reloads the service catalog, finds the
 * order in the open-approval list, collects its products, marks the order as PROCEED and saves
 * that before calling the approve or decline client. A missing order and the three caught service
 * exceptions all end in onError, so subscribers see these outcomes through the Rx callbacks rather
 * than as thrown exceptions.
 */
package pl.dorvovio.matrix.services.catalog.approvals;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

import rx.Observable;
import rx.Subscriber;

public class ApprovalNotification {

    private String id;
    private Context context;
    private boolean accept;
    /**
     * Read only on the decline path, where it is sent as the reason; an approve ignores it.
     */
    private String message;

    public ApprovalNotification(String id, Context context, boolean accept, String message) {
        this.id = id;
        this.context = context;
        this.accept = accept;
        this.message = message;
    }

    public Observable<String> action() {

        // Nothing runs until subscription, and the catalog reload and network calls run on
        // whatever thread the subscriber's scheduler supplies, which is the io scheduler in
        // ApprovalNotificationService.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    //serach order by id
                    List<Product> productList = new ArrayList<Product>();
                    ApprovalsServiceItemApprove client = new ApprovalsServiceItemApprove(context);
                    ApprovalsServiceItemDecline clientDecline = new ApprovalsServiceItemDecline(context);
                    //search item
                    DataContext.serviceCatalog.setLoadingOnProgress(true);
                    DataContext.serviceCatalog.load(context);
                    for (Order o : DataContext.serviceCatalog.getSectionModel().getApprovalsOpenApporvalOrderList()) {
                        if (o.getOrderObjectID().equals(id)) {
                            //get items
                            for (Product p : o.getProducts()) {
                                //products explicitly marked as not mandatory are skipped
                                if ((p.getIsMandatory() != null) && !p.getIsMandatory()) {

                                } else {
                                    // A product whose mandatory flag is null is kept, so only an
                                    // explicit false excludes it: null is sent, true is sent,
                                    // false is skipped.
                                    productList.add(p);
                                }
                            }
                            o.setProcessing(ApprovalStatus.PROCEED);
                            // The PROCEED mark is saved before the request goes out, so it stays
                            // stored even when the send below throws.
                            DataContext.serviceCatalog.saveApprovals(context);
                            if (accept) {
                                client.sendApprove(id, productList);
                            } else {
                                clientDecline.sendDecline(id, productList, message);
                            }
                            // The id is emitted and the stream completed, and the return ends the
                            // search, so the onError below is reached only when no order id
                            // matched.
                            subscriber.onNext(id);
                            subscriber.onCompleted();
                            return;
                        }
                    }
                    subscriber.onError(new Throwable("Item no founded"));
                } catch (WebConnectionException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (ServerErrorException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }
}
