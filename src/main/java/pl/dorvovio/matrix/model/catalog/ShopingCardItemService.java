/*
 * Holds one float, an additional installation charge, for a cart item.
 */
package pl.dorvovio.matrix.model.catalog;

import pl.dorvovio.matrix.model.Model;

public class ShopingCardItemService extends Model {
    float AdditionalInstallationCharge;
}
