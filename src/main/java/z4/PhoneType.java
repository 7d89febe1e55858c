/*
 * The integers 9 to 11 have no constant, so getValue only ever returns the nine listed values,
 * such as 12 for MAIN.
 */
package z4;

/** Phone kinds, valued as ContactsContract.CommonDataKinds.Phone.TYPE_*. */
public enum PhoneType {
    HOME(1), MOBILE(2), WORK(3), WORK_FAX(4), HOME_FOX(5), PAGER(6), OTHER(7), CALLBACK(8), MAIN(12);

    private final int value;

    PhoneType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
