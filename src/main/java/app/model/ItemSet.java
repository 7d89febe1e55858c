/*
 * Parcelable array of ItemList values that nests the same count-then-elements layout, so a whole
 * set of lists travels in one Parcel. It can also be built directly from lists, and EMPTY is the
 * zero-length instance. getItem indexes the array directly, so an index outside 0 to count - 1
 * throws. Equality and the cached hash follow the same pattern as ItemList.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ItemSet implements Parcelable {
    /**
     * Built with no varargs, so it holds a zero-length array and count 0.
     */
    public static final ItemSet EMPTY = new ItemSet();
    public static final Creator<ItemSet> CREATOR
            = new Creator() {
        public ItemSet createFromParcel(Parcel source) {
            return new ItemSet(source);
        }

        public ItemSet[] newArray(int size) {
            return new ItemSet[size];
        }
    };

    private final ItemList[] items;
    public final int count;
    private int hashCache;


    /**
     * Reads the count, then each list with ItemList's class loader, matching the order
     * writeToParcel uses.
     */
    ItemSet(Parcel source) {
        count = source.readInt();
        items = new ItemList[count];
        for (int i = 0; i < count; i++) {
            items[i] = source.readParcelable(ItemList.class.getClassLoader());
        }
    }

    public ItemSet(ItemList... items) {
        // The varargs array is kept by reference, so a caller that passes its own array shares it
        // with this set.
        this.items = items;
        count = items.length;
    }

    public ItemList getItem(int index) {
        return items[index];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null && getClass() == object.getClass()) {
            ItemSet that = (ItemSet) object;
            return (count == that.count) && Arrays.equals(items, that.items);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (hashCache == 0) {
            // Unlike ItemList, no constant is added, so EMPTY hashes to Arrays.hashCode of an
            // empty array, which is 1.
            hashCache = Arrays.hashCode(items);
        }
        return hashCache;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            dest.writeParcelable(items[i], 0);
        }
    }
}
