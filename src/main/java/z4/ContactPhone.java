/*
 * Holds one phone entry: a row id, a type value, a label and a number, all set by the constructor.
 */
package z4;

public class ContactPhone {
    long id;
    int type;
    String label;
    String number;

    public ContactPhone(long id, int type, String label, String number) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.number = number;
    }
}
