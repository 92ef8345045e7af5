/*
 * Saves and restores the orders section: open orders, approval orders, workplace products and the
 * available product catalog, each in its own named file under the orders data area. save writes
 * all four, but load reads back only open orders, workplace and approvals. The product catalog is
 * therefore written here and never loaded by this class. Open and approval orders are handed to
 * the model on the UI thread through the Activity, while workplace products are replaced on the
 * calling thread.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.app.Activity;
import android.content.Context;

import com.brivivel.android.lib.common.utils.Log_OC;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.ServiceSaveableInterface;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.viewModel.ServiceSectionModel;

public class ServiceFileService implements ServiceSaveableInterface {


    @Override
    public void save(SectionModel categoriesSectionModel, Context context) {
        saveOrders(categoriesSectionModel, context);
        saveWorkplace(categoriesSectionModel, context);
        saveProductsCatalog(categoriesSectionModel, context);
        saveApprovals(categoriesSectionModel, context);
    }

    @Override
    public void load(SectionModel categoriesSectionModel, Context context) {
        // With a null context nothing is read, and the model keeps its current lists.
        if(context != null) {
            loadOrders(categoriesSectionModel, context);
            loadWorkplace(categoriesSectionModel, context);
            loadApprovals(categoriesSectionModel, context);
        }
    }

    @Override
    public void saveProductsCatalog(SectionModel categoriesSectionModel, Context context) {
        Log_OC.i("App", "saveProductsCatalog");
        ServiceSectionModel serviceSectionModel = (ServiceSectionModel) categoriesSectionModel;
        FileSerializer<Product> serializer = new FileSerializer(SectionType.orders, DataType.data,"productAvailable");
        serializer.writeToFile(context, serviceSectionModel.getListOfAvailableProducts());
    }

    @Override
    public void saveWorkplace(SectionModel categoriesSectionModel, Context context) {
        ServiceSectionModel serviceSectionModel = (ServiceSectionModel) categoriesSectionModel;
        FileSerializer<Product> serializer = new FileSerializer(SectionType.orders, DataType.data, "Workplace");
        // Only the workplace's product list is written, not the workplace object itself.
        // loadWorkplace puts the products back into the existing workplace object's list.
        serializer.writeToFile(context, serviceSectionModel.getWorkplaceList().getProducts());
    }

    public void saveOrders(SectionModel categoriesSectionModel, Context context) {
        ServiceSectionModel serviceSectionModel = (ServiceSectionModel) categoriesSectionModel;
        FileSerializer<Order> serializer = new FileSerializer(SectionType.orders, DataType.data, "serviceOpenOrders");
        serializer.writeToFile(context, serviceSectionModel.getOpenOrdersList());
    }

    @Override
    public void saveApprovals(SectionModel categoriesSectionModel, Context context) {
        ServiceSectionModel serviceSectionModel = (ServiceSectionModel) categoriesSectionModel;
        FileSerializer<Order> serializer = new FileSerializer(SectionType.orders, DataType.data, "serviceApprovalsOrders");
        serializer.writeToFile(context, serviceSectionModel.getApprovalsOrderList());
    }

    private void loadWorkplace(SectionModel categoriesSectionModel, Context context) {
        ServiceSectionModel serviceSectionModel = (ServiceSectionModel) categoriesSectionModel;
        FileSerializer<Product> serializer = new FileSerializer(SectionType.orders, DataType.data, "Workplace" );
        // The read and the swap both run on the calling thread. clear and addAll change the
        // model's existing list in place, so any holder of that list reference sees the new
        // contents.
        List<Product> products = new ArrayList(serializer.readFromFile(context));
        serviceSectionModel.getWorkplaceList().getProducts().clear();
        serviceSectionModel.getWorkplaceList().getProducts().addAll(products);
    }

    private void loadOrders(SectionModel categoriesSectionModel, Context context) {
        ServiceSectionModel serviceSectionModel = (ServiceSectionModel) categoriesSectionModel;
        FileSerializer<Order> serializer = new FileSerializer(SectionType.orders, DataType.data, "serviceOpenOrders" );
        // The file is read on the calling thread, but the swap is posted to the UI thread, so the
        // model's open orders change after load returns. If the context is not an Activity, the
        // read result is discarded and the list stays as it was. The runnable can capture
        // serviceSectionModel and orders because both are effectively final.
        List<Order> orders = new ArrayList(serializer.readFromFile(context));
        if(context instanceof Activity) {
            Activity act = (Activity) context;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serviceSectionModel.getOpenOrdersList().clear();
                    serviceSectionModel.getOpenOrdersList().addAll(orders);
                }
            });
        }
    }

    private void loadApprovals(SectionModel categoriesSectionModel, Context context) {
        ServiceSectionModel serviceSectionModel = (ServiceSectionModel) categoriesSectionModel;
        FileSerializer<Order> serializer = new FileSerializer(SectionType.orders, DataType.data, "serviceApprovalsOrders" );
        // Follows the same pattern as loadOrders: read now, swap later on the UI thread, and only
        // when the context is an Activity.
        List<Order> orders = new ArrayList(serializer.readFromFile(context));
        if(context instanceof Activity) {
            Activity act = (Activity) context;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serviceSectionModel.getApprovalsOrderList().clear();
                    serviceSectionModel.getApprovalsOrderList().addAll(orders);
                }
            });
        }

    }

}
