/*
 * Maps each account kind to a fixed int and back; getValue and getType are inverses for the three
 * constants.
 */
package pl.dorvovio.matrix.model.account;

/**
 * The kinds of account a user can add. Realm stores the type as its int value (AccountsSettings
 * accountType), so the values must not change.
 */
public enum AccountType {
    ServiceStore(0),
    Workspace(1),
    Silverback(2);

    /**
     * Must stay unique, because getType returns the first constant with a matching value.
     */
    private final int value;

    AccountType(int value) {
        this.value = value;
    }

    /**
     * Stored int value of a type; a null type gives -1, which matches no stored row.
     */
    public static int getValue(AccountType accountType) {
        return accountType == null ? -1 : accountType.value;
    }

    /**
     * Type for a stored int value, or null when no type has that value.
     */
    public static AccountType getType(int value) {
        // Linear scan over values(). getType(1) gives Workspace, while getType(5) or getType(-1)
        // gives null, which AccountMapper.getAccount turns into a null account.
        for (AccountType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
