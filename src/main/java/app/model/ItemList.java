/*
 * Parcelable array of Item values whose only constructor reads from a Parcel. writeToParcel writes
 * the count followed by each item, and the constructor reads them back in that order. Equality
 * compares the count and the elements, and the hash is computed on first use and then cached.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import item.Item;

public final class ItemList implements Parcelable {
    public static final Creator<ItemList> CREATOR
            = new Creator() {
        public ItemList createFromParcel(Parcel source) {
            return new ItemList(source);
        }

        public ItemList[] newArray(int size) {
            return new ItemList[size];
        }
    };

    private final Item[] items;
    public final int count;
    /**
     * Zero means not yet computed, so a real hash of zero is recomputed on each call.
     */
    private int hashCache;


    /**
     * Must mirror writeToParcel: the count comes first, then that many items loaded with Item's
     * class loader.
     */
    ItemList(Parcel source) {
        count = source.readInt();
        items = new Item[count];
        for (int i = 0; i < count; i++) {
            items[i] = source.readParcelable(Item.class.getClassLoader());
        }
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
            ItemList that = (ItemList) object;
            return (count == that.count) && Arrays.equals(items, that.items);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (hashCache == 0) {
            // 17 * 31 adds a fixed 527 to the element hash, so an empty list caches 527 + 1 = 528.
            hashCache = 17 * 31 + Arrays.hashCode(items);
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
