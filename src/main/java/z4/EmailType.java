/*
 * Each constant keeps its integer in value, so getValue gives 2 for WORK and 4 for MOBILE.
 */
package z4;

/** E-mail kinds, valued as ContactsContract.CommonDataKinds.Email.TYPE_*. */
public enum EmailType {
    HOME(1), WORK(2), OTHER(3), MOBILE(4);

    private final int value;

    EmailType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
