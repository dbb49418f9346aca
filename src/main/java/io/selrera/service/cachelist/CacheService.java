/*
 * Groups the value types of a cache snapshot with an operations interface bound to EmptySettings.
 * CacheSnapshot is the ProviderData: a list of CacheItem entries and a list of ItemSummary rows,
 * both compared by content and in order. CacheOperations registers a ResultCallback through
 * setCallback and removes an item by identifier. ResultCallback carries only success or error,
 * with no detail.
 */
package io.selrera.service.cachelist;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.empty.EmptySettings;

import java.util.List;

/**
 * The hub's sound cache as its provider shows it: the sounds the hub holds, the items that use
 * them, and the operations on the cache.
 */
public class CacheService {

    public static class CacheItem {
        /**
         * The fields are final Strings set once in the constructor, so an item's equality and hash
         * never change after construction.
         */
        public final String identifier, name, description;

        public CacheItem(String identifier, String name, String description) {
            this.identifier = identifier;
            this.name = name;
            this.description = description;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CacheItem)) return false;
            CacheItem that = (CacheItem) o;
            // Each field is compared null-safely, so an item whose fields are null still equals
            // another item with the same nulls, and itself.
            return java.util.Objects.equals(identifier, that.identifier) && java.util.Objects.equals(name, that.name)
                    && java.util.Objects.equals(description, that.description);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(identifier, name, description);
        }
    }

    /**
     * An item on the hub; its detail is the identifier of the CacheItem it plays, which the UI
     * reads as its label.
     */
    public static class ItemSummary {
        public final String identifier, name, detail, label;

        public ItemSummary(String identifier, String name, String detail) {
            this.identifier = identifier;
            this.name = name;
            this.detail = detail;
            // label is always the same reference as detail. That is why equals and hashCode can
            // leave label out and still stay consistent.
            this.label = detail;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ItemSummary)) return false;
            ItemSummary that = (ItemSummary) o;
            return java.util.Objects.equals(identifier, that.identifier) && java.util.Objects.equals(name, that.name)
                    && java.util.Objects.equals(detail, that.detail);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(identifier, name, detail);
        }
    }

    public static class CacheSnapshot extends ProviderData {
        public final List<CacheItem> entries;
        public final List<ItemSummary> summaries;

        public CacheSnapshot(List<CacheItem> entries, List<ItemSummary> summaries) {
            // Both lists are stored as given. equals and hashCode call methods on them directly,
            // so both must be non-null.
            this.entries = entries;
            this.summaries = summaries;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CacheSnapshot)) return false;
            CacheSnapshot that = (CacheSnapshot) o;
            return entries.equals(that.entries) && summaries.equals(that.summaries);
        }

        @Override
        public int hashCode() {
            // Combines the two list hashes as 31 × entries + summaries. For example, list hashes 2
            // and 5 give 67, while swapping them gives 160.
            return entries.hashCode() * 31 + summaries.hashCode();
        }
    }

    public interface CacheOperations extends RemoteProvider<EmptySettings> {
        interface ResultCallback {
            void onSuccess() throws ServiceException;

            void onError() throws ServiceException;
        }

        void setCallback(ResultCallback callback) throws ServiceException;

        void removeItem(String identifier) throws ServiceException;
    }
}
