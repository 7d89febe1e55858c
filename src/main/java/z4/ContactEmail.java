/*
 * Holds one e-mail entry: a row id, a type value, a label and an address, all set by the
 * constructor.
 */
package z4;

public class ContactEmail {
    long id;
    int type;
    String label;
    String address;

    public ContactEmail(long id, int type, String label, String address) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.address = address;
    }
}
