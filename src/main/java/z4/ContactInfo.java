/*
 * A mutable holder for one contact's fields, filled by setters, plus two lists of phones and
 * e-mails that grow through addPhone and addEmail. The lists are final and created with the
 * object, so they start empty rather than null and are never replaced.
 */
package z4;

import java.util.ArrayList;

/** A phone contact as ContactUtils.lookupContact reads it from the contacts provider. */
public class ContactInfo {
    /**
     * The contact id as a long; it stays zero until setId is called.
     */
    private long id;
    private String displayName;
    private String givenName;
    private String middleName;
    private String familyName;
    private String photoUri;
    private String thumbnailUri;
    /**
     * Kept as an int rather than a boolean; this class does not interpret its value.
     */
    private int hasPhoneNumber;
    private int starred;
    private String company;
    private String department;
    private String website;
    private String note;
    private final ArrayList<ContactPhone> phones = new ArrayList<>();
    private final ArrayList<ContactEmail> emails = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the same value as getDisplayName; there is no separate name field.
     */
    public String getName() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public int getHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(int hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public void setStarred(int starred) {
        this.starred = starred;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Appends without checking for duplicates, so adding the same phone twice lists it twice.
     */
    public void addPhone(ContactPhone phone) {
        phones.add(phone);
    }

    public void addEmail(ContactEmail email) {
        emails.add(email);
    }
}
