/*
 * Account subtype that tags each new instance as Silverback type.
 */
package pl.dorvovio.matrix.model.account;

public class SilverbackAccount extends Account {

    public SilverbackAccount (){
        setAccountType(AccountType.Silverback);
    }
}
