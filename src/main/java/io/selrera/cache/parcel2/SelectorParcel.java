/*
 * Turns cache selectors, and add/subtract pairs of them, into Android Parcel data and back.
 * SelectorParcel writes the ordinal of the selector's type and then a nested payload for that
 * type. NoneParcel writes nothing for NONE, SET carries a list of key and item-state entries, ALL
 * carries one item state, and COMBINED carries an ALL payload followed by a SET payload. Each
 * nested parcel class leaves the encoding of keys and item states to abstract hooks. Every
 * anonymous subclass here forwards those hooks to its enclosing object, so a concrete subclass
 * supplies the key and item codec once and it reaches every level. Reading mirrors writing step
 * for step, so both sides must keep the same order.
 */
package io.selrera.cache.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.set.Selector;
import io.selrera.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one selector and is the entry point of the format. Subclasses implement the four codec
 * hooks. Instances made from a Parcel rebuild the selector inside this class's constructor, so
 * those hooks run before any field of the subclass is assigned and should read only from the
 * Parcel.
 */
@SuppressWarnings({"unused", "SameParameterValue", "ArraysAsListWithZeroOrOneArgument", "UnnecessaryLocalVariable"})
public abstract class SelectorParcel<I,IS extends State<IS,ISP,ID,IDP>,ISP extends Changes,ID extends Mergeable<ID,IDP>,IDP extends Changes> implements Parcelable {
    // Either given by the caller for writing or rebuilt from a Parcel; its type field picks the
    // payload branch in writeToParcel.
    public final Selector<I, IS, ISP, ID, IDP> selector;

    public SelectorParcel(Selector<I, IS, ISP, ID, IDP> selector) {
        this.selector = selector;
    }

    // Reads the type ordinal and then the matching payload. An int outside the range of
    // Selector.Type.values() throws ArrayIndexOutOfBoundsException before any branch is tried, and
    // a valid type with no branch here reaches the RuntimeException at the end.
    protected SelectorParcel(Parcel in) {
        // The selector type ordinal precedes the type-specific payload
        Selector.Type type = Selector.Type.values()[in.readInt()];
        if (type == Selector.Type.NONE) {
            // NoneParcel's constructor reads nothing, so apart from whatever ParcelHelper handles,
            // the NONE payload is empty and the selector gets a fresh SelectorNone.
            selector = new Selector<>(ParcelHelper.<NoneParcel>readParcelable(in, NoneParcel.CREATOR).none);
        } else if (type == Selector.Type.SET) {
            // The creator is built here because SetParcel is abstract and its reads have to reach
            // this object's readKey and readItem; the write hooks are filled in only to satisfy
            // the abstract class and are not called while reading.
            SetParcel<I,IS,ISP,ID,IDP> parcel = ParcelHelper.readParcelable(in, new Creator<SetParcel<I, IS, ISP, ID, IDP>>() {
                @Override
                public SetParcel<I, IS, ISP, ID, IDP> createFromParcel(Parcel in) {
                    return new SetParcel<I, IS, ISP, ID, IDP>(in) {
                        @Override
                        protected void writeKey(Parcel dest, I key, int flags) {
                            SelectorParcel.this.writeKey(dest, key, flags);
                        }

                        @Override
                        protected I readKey(Parcel in) {
                            return SelectorParcel.this.readKey(in);
                        }

                        @Override
                        protected void writeItem(Parcel dest, IS item, int flags) {
                            SelectorParcel.this.writeItem(dest, item, flags);
                        }

                        @Override
                        protected IS readItem(Parcel in) {
                            return SelectorParcel.this.readItem(in);
                        }
                    };
                }

                @Override
                public SetParcel<I, IS, ISP, ID, IDP>[] newArray(int size) {
                    // Generic arrays cannot be created directly, so a raw SetParcel array is
                    // returned.
                    return new SetParcel[size];
                }
            });
            // Only the rebuilt SelectorSet is kept; the wrapper parcel is dropped once the
            // selector is built.
            selector = new Selector<>(parcel.set);
        } else if (type == Selector.Type.ALL) {
            // ALL carries no keys, so only the two item hooks are forwarded.
            AllParcel<IS,ISP,ID,IDP> parcel = ParcelHelper.readParcelable(in, new Creator<AllParcel<IS, ISP, ID, IDP>>() {
                @Override
                public AllParcel<IS, ISP, ID, IDP> createFromParcel(Parcel in) {
                    return new AllParcel<IS, ISP, ID, IDP>(in) {
                        @Override
                        protected void writeItem(Parcel dest, IS item, int flags) {
                            SelectorParcel.this.writeItem(dest, item, flags);
                        }

                        @Override
                        protected IS readItem(Parcel in) {
                            return SelectorParcel.this.readItem(in);
                        }
                    };
                }

                @Override
                public AllParcel<IS, ISP, ID, IDP>[] newArray(int size) {
                    return new AllParcel[size];
                }
            });
            // The ALL selector wraps the single item state that AllParcel read.
            selector = new Selector<>(parcel.all);
        } else if (type == Selector.Type.COMBINED) {
            // COMBINED nests its own ALL and SET payloads; CombinedParcel fixes their order, so
            // this branch only forwards all four hooks.
            CombinedParcel<I, IS,ISP,ID,IDP> parcel = ParcelHelper.readParcelable(in, new Creator<CombinedParcel<I, IS, ISP, ID, IDP>>() {
                @Override
                public CombinedParcel<I, IS, ISP, ID, IDP> createFromParcel(Parcel in) {
                    return new CombinedParcel<I, IS, ISP, ID, IDP>(in) {
                        @Override
                        protected void writeKey(Parcel dest, I key, int flags) {
                            SelectorParcel.this.writeKey(dest, key, flags);
                        }

                        @Override
                        protected I readKey(Parcel in) {
                            return SelectorParcel.this.readKey(in);
                        }

                        @Override
                        protected void writeItem(Parcel dest, IS item, int flags) {
                            SelectorParcel.this.writeItem(dest, item, flags);
                        }

                        @Override
                        protected IS readItem(Parcel in) {
                            return SelectorParcel.this.readItem(in);
                        }
                    };
                }

                @Override
                public CombinedParcel<I, IS, ISP, ID, IDP>[] newArray(int size) {
                    return new CombinedParcel[size];
                }
            });
            selector = new Selector<>(parcel.combined);
        } else {
            // Reached for a valid ordinal whose type has no branch here; the type name goes into
            // the message.
            throw new RuntimeException("invalid selector type: " + type);
        }
    }

    // Reports that the flattened form holds no special objects such as file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so the reading constructor can choose a branch before touching the
        // payload; each branch below must match the branch for the same type in the constructor.
        dest.writeInt(selector.type.ordinal());
        if (selector.type == Selector.Type.NONE) {
            // NoneParcel writes no fields, so nothing follows the ordinal for NONE beyond anything
            // ParcelHelper adds.
            ParcelHelper.writeParcelable(dest, new NoneParcel(selector.selectorNone), flags);
        } else if (selector.type == Selector.Type.SET) {
            // The wrapper is created per write only to carry the codec; readKey and readItem are
            // defined because SetParcel declares them abstract.
            ParcelHelper.writeParcelable(dest, new SetParcel<I,IS,ISP,ID,IDP>(selector.selectorSet) {
                @Override
                protected void writeKey(Parcel dest, I key, int flags) {
                    SelectorParcel.this.writeKey(dest, key, flags);
                }

                @Override
                protected I readKey(Parcel in) {
                    return SelectorParcel.this.readKey(in);
                }

                @Override
                protected void writeItem(Parcel dest, IS item, int flags) {
                    SelectorParcel.this.writeItem(dest, item, flags);
                }

                @Override
                protected IS readItem(Parcel in) {
                    return SelectorParcel.this.readItem(in);
                }
            }, flags);
        } else if (selector.type == Selector.Type.ALL) {
            // Writes the single item state of the ALL selector through this object's writeItem.
            ParcelHelper.writeParcelable(dest, new AllParcel<IS,ISP,ID,IDP>(selector.selectorAll) {
                @Override
                protected void writeItem(Parcel dest, IS item, int flags) {
                    SelectorParcel.this.writeItem(dest, item, flags);
                }

                @Override
                protected IS readItem(Parcel in) {
                    return SelectorParcel.this.readItem(in);
                }
            }, flags);
        } else if (selector.type == Selector.Type.COMBINED) {
            // The combined wrapper writes its all part and set part in turn, each routed back to
            // this object's hooks.
            ParcelHelper.writeParcelable(dest, new CombinedParcel<I,IS,ISP,ID,IDP>(selector.selectorCombined) {
                @Override
                protected void writeKey(Parcel dest, I key, int flags) {
                    SelectorParcel.this.writeKey(dest, key, flags);
                }

                @Override
                protected I readKey(Parcel in) {
                    return SelectorParcel.this.readKey(in);
                }

                @Override
                protected void writeItem(Parcel dest, IS item, int flags) {
                    SelectorParcel.this.writeItem(dest, item, flags);
                }

                @Override
                protected IS readItem(Parcel in) {
                    return SelectorParcel.this.readItem(in);
                }
            }, flags);
        } else {
            // The ordinal has already been written by the time this throws, so dest then holds a
            // type int with no payload after it.
            throw new RuntimeException("invalid selector type: " + selector.type);
        }
    }

    // Codec hooks supplied by concrete subclasses. Each read hook must consume exactly the bytes
    // its write hook produced, because the nested payloads sit back to back in one Parcel and any
    // mismatch shifts every later read.
    protected abstract void writeKey(Parcel dest, I key, int flags);
    protected abstract I readKey(Parcel in);
    protected abstract void writeItem(Parcel dest, IS item, int flags);
    protected abstract IS readItem(Parcel in);

    // Flattens a SelectorPatch as two complete SelectorParcel records, add first and subtract
    // second, each with its own type ordinal and payload, using the same four hooks as
    // SelectorParcel.
    public abstract static class PairParcel<I,IS extends State<IS,ISP,ID,IDP>,ISP extends Changes,ID extends Mergeable<ID,IDP>,IDP extends Changes> implements Parcelable {
        public final Selector.SelectorPatch<I, IS, ISP, ID, IDP> pair;

        public PairParcel(Selector.SelectorPatch<I, IS, ISP, ID, IDP> pair) {
            this.pair = pair;
        }

        /**
         * Reads add and then subtract, the order writeToParcel uses; swapping them would attach
         * each selector to the wrong field of the patch.
         */
        protected PairParcel(Parcel in) {
            // Both selectors of the pair are read with the same creator
            Creator<Selector<I,IS,ISP,ID,IDP>> creator = new Creator<Selector<I, IS, ISP, ID, IDP>>() {
                @Override
                public Selector<I, IS, ISP, ID, IDP> createFromParcel(Parcel in) {
                    // A throwaway SelectorParcel does the type-dispatching read in its constructor
                    // and only its selector is returned, so this creator yields Selector values
                    // rather than parcels.
                    return new SelectorParcel<I, IS, ISP, ID, IDP>(in) {
                        @Override
                        protected void writeKey(Parcel dest, I key, int flags) {
                            PairParcel.this.writeKey(dest, key, flags);
                        }

                        @Override
                        protected I readKey(Parcel in) {
                            return PairParcel.this.readKey(in);
                        }

                        @Override
                        protected void writeItem(Parcel dest, IS item, int flags) {
                            PairParcel.this.writeItem(dest, item, flags);
                        }

                        @Override
                        protected IS readItem(Parcel in) {
                            return PairParcel.this.readItem(in);
                        }
                    }.selector;
                }

                @Override
                public Selector<I, IS, ISP, ID, IDP>[] newArray(int size) {
                    // Raw array because Selector is generic.
                    return new Selector[size];
                }
            };
            Selector<I,IS,ISP,ID,IDP> add = ParcelHelper.readParcelable(in, creator);
            Selector<I,IS,ISP,ID,IDP> subtract = ParcelHelper.readParcelable(in, creator);
            pair = new Selector.SelectorPatch<>(add, subtract);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each side is wrapped in an anonymous SelectorParcel so it is written with its own
            // type ordinal and payload, routed back through this pair's hooks.
            ParcelHelper.writeParcelable(dest, new SelectorParcel<I,IS,ISP,ID,IDP>(pair.add) {
                @Override
                protected void writeKey(Parcel dest, I key, int flags) {
                    PairParcel.this.writeKey(dest, key, flags);
                }

                @Override
                protected I readKey(Parcel in) {
                    return PairParcel.this.readKey(in);
                }

                @Override
                protected void writeItem(Parcel dest, IS item, int flags) {
                    PairParcel.this.writeItem(dest, item, flags);
                }

                @Override
                protected IS readItem(Parcel in) {
                    return PairParcel.this.readItem(in);
                }
            }, flags);
            // Subtract follows add immediately; the reading constructor relies on this order.
            ParcelHelper.writeParcelable(dest, new SelectorParcel<I,IS,ISP,ID,IDP>(pair.subtract) {
                @Override
                protected void writeKey(Parcel dest, I key, int flags) {
                    PairParcel.this.writeKey(dest, key, flags);
                }

                @Override
                protected I readKey(Parcel in) {
                    return PairParcel.this.readKey(in);
                }

                @Override
                protected void writeItem(Parcel dest, IS item, int flags) {
                    PairParcel.this.writeItem(dest, item, flags);
                }

                @Override
                protected IS readItem(Parcel in) {
                    return PairParcel.this.readItem(in);
                }
            }, flags);
        }

        /**
         * Shared by both sides of the pair; each read hook must consume exactly what its write
         * hook produced.
         */
        protected abstract void writeKey(Parcel dest, I key, int flags);
        protected abstract I readKey(Parcel in);
        protected abstract void writeItem(Parcel dest, IS item, int flags);
        protected abstract IS readItem(Parcel in);
    }

    // Carries a SelectorNone with no fields on the wire. Writing adds nothing and reading builds a
    // new SelectorNone, so the instance read back is a different object from the one written.
    public static class NoneParcel implements Parcelable {
        public final Selector.SelectorNone none;

        public NoneParcel(Selector.SelectorNone none) {
            this.none = none;
        }

        /**
         * Ignores in entirely, matching writeToParcel, which writes nothing.
         */
        protected NoneParcel(Parcel in) {
            none = new Selector.SelectorNone();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * NoneParcel needs no key or item codec, so one static creator serves every read.
         */
        public static final Creator<NoneParcel> CREATOR = new Creator<NoneParcel>() {
            @Override
            public NoneParcel createFromParcel(Parcel in) {
                return new NoneParcel(in);
            }

            @Override
            public NoneParcel[] newArray(int size) {
                return new NoneParcel[size];
            }
        };
    }

    // Flattens a SelectorSet's key-to-item-state map as a typed list of entries, each written as
    // the key followed by the item state.
    public abstract static class SetParcel<I,IS extends State<IS,ISP,ID,IDP>,ISP extends Changes,ID extends Mergeable<ID,IDP>,IDP extends Changes> implements Parcelable {
        public final Selector.SelectorSet<I, IS> set;

        public SetParcel(Selector.SelectorSet<I, IS> set) {
            this.set = set;
        }

        protected SetParcel(Parcel in) {
            // The entry count written by writeTypedList comes first, then each entry is built with
            // this creator; a set with no entries reads back as an empty list and an empty map.
            List<EntryParcel<I, IS>> parcels = in.createTypedArrayList(new Creator<EntryParcel<I, IS>>() {
                @Override
                public EntryParcel<I, IS> createFromParcel(Parcel in) {
                    return new EntryParcel<I, IS>(in) {
                        @Override
                        protected IS readValue(Parcel in) {
                            return SetParcel.this.readItem(in);
                        }

                        @Override
                        protected void writeValue(Parcel dest, IS value, int flags) {
                            SetParcel.this.writeItem(dest, value, flags);
                        }

                        @Override
                        protected void writeKey(Parcel dest, I key, int flags) {
                            SetParcel.this.writeKey(dest, key, flags);
                        }

                        @Override
                        protected I readKey(Parcel in) {
                            return SetParcel.this.readKey(in);
                        }
                    };
                }

                @Override
                public EntryParcel<I, IS>[] newArray(int size) {
                    return new EntryParcel[size];
                }
            });
            // Entries go into a new HashMap in list order, so a repeated key keeps the later
            // state. Example: entries (a,s1), (b,s2), (a,s3) give a map of two keys, with a mapped
            // to s3. Keys are matched by I's equals and hashCode, so readKey must return keys that
            // compare equal to the written ones.
            Map<I, IS> itemFields = new HashMap<>();
            for (EntryParcel<I, IS> parcel : parcels) {
                itemFields.put(parcel.key, parcel.value);
            }
            set = new Selector.SelectorSet<>(itemFields);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each map entry is wrapped in an EntryParcel that forwards to this parcel's hooks.
            // The list follows the entry set's iteration order, which the reader does not depend
            // on because it rebuilds a map.
            List<EntryParcel<I, IS>> parcels = new ArrayList<>();
            Set<? extends Map.Entry<I, ? extends IS>> entries = set.itemFields.entrySet();
            for (Map.Entry<I, ? extends IS> entry : entries) {
                parcels.add(new EntryParcel<I, IS>(entry.getKey(), entry.getValue()) {
                    @Override
                    protected IS readValue(Parcel in) {
                        // The unqualified readItem resolves to SetParcel's method, since
                        // EntryParcel declares none.
                        return readItem(in);
                    }

                    @Override
                    protected void writeValue(Parcel dest, IS value, int flags) {
                        writeItem(dest, value, flags);
                    }

                    @Override
                    protected void writeKey(Parcel dest, I key, int flags) {
                        SetParcel.this.writeKey(dest, key, flags);
                    }

                    @Override
                    protected I readKey(Parcel in) {
                        return SetParcel.this.readKey(in);
                    }
                });
            }
            // writeTypedList writes the list size followed by each entry's writeToParcel output,
            // the layout createTypedArrayList reads back in the constructor.
            dest.writeTypedList(parcels);
        }

        /**
         * One key/state pair of a SET payload. The key is always written and read before the
         * value, and the reading constructor calls the abstract read hooks, so subclasses must not
         * rely on their own fields there.
         */
        public abstract static class EntryParcel<I,IS> implements Parcelable {
            public final I key;
            public final IS value;

            public EntryParcel(I key, IS value) {
                this.key = key;
                this.value = value;
            }

            protected EntryParcel(Parcel in) {
                key = readKey(in);
                value = readValue(in);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                writeKey(dest, key, flags);
                writeValue(dest, value, flags);
            }

            protected abstract void writeKey(Parcel dest, I key, int flags);
            protected abstract I readKey(Parcel in);
            protected abstract void writeValue(Parcel dest, IS value, int flags);
            protected abstract IS readValue(Parcel in);
        }

        /**
         * Hooks for keys and item states; in this file they are always forwarded from
         * SelectorParcel or CombinedParcel.
         */
        protected abstract void writeKey(Parcel dest, I key, int flags);
        protected abstract I readKey(Parcel in);
        protected abstract void writeItem(Parcel dest, IS item, int flags);
        protected abstract IS readItem(Parcel in);
    }

    // Flattens a SelectorAll as nothing but its item state, written and read by the item hooks
    // with no length or marker of its own.
    public abstract static class AllParcel<IS extends State<IS,ISP,ID,IDP>,ISP extends Changes,ID extends Mergeable<ID,IDP>,IDP extends Changes> implements Parcelable {
        public final Selector.SelectorAll<IS> all;

        public AllParcel(Selector.SelectorAll<IS> all) {
            this.all = all;
        }

        /**
         * readItem runs inside this constructor, before any field of the subclass is set, so it
         * should read only from the Parcel.
         */
        protected AllParcel(Parcel in) {
            IS itemState = readItem(in);
            all = new Selector.SelectorAll<>(itemState);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole payload is what writeItem emits for itemState, so readItem alone must know
            // where that state ends.
            writeItem(dest, all.itemState, flags);
        }

        protected abstract void writeItem(Parcel dest, IS item, int flags);
        protected abstract IS readItem(Parcel in);
    }

    // Flattens a SelectorCombined as an ALL payload followed by a SET payload, reusing AllParcel
    // and SetParcel with this parcel's hooks.
    public abstract static class CombinedParcel<I,IS extends State<IS,ISP,ID,IDP>,ISP extends Changes,ID extends Mergeable<ID,IDP>,IDP extends Changes> implements Parcelable {
        public final Selector.SelectorCombined<I, IS> combined;

        public CombinedParcel(Selector.SelectorCombined<I, IS> combined) {
            this.combined = combined;
        }

        /**
         * Reads the all part first and then the set part, matching writeToParcel; both parts are
         * needed to build the SelectorCombined.
         */
        protected CombinedParcel(Parcel in) {
            AllParcel<IS,ISP,ID,IDP> parcelAll = ParcelHelper.readParcelable(in, new Creator<AllParcel<IS, ISP, ID, IDP>>() {
                @Override
                public AllParcel<IS, ISP, ID, IDP> createFromParcel(Parcel in) {
                    return new AllParcel<IS, ISP, ID, IDP>(in) {
                        @Override
                        protected void writeItem(Parcel dest, IS item, int flags) {
                            CombinedParcel.this.writeItem(dest, item, flags);
                        }

                        @Override
                        protected IS readItem(Parcel in) {
                            return CombinedParcel.this.readItem(in);
                        }
                    };
                }

                @Override
                public AllParcel<IS, ISP, ID, IDP>[] newArray(int size) {
                    return new AllParcel[size];
                }
            });
            SetParcel<I,IS,ISP,ID,IDP> parcelSet = ParcelHelper.readParcelable(in, new Creator<SetParcel<I, IS, ISP, ID, IDP>>() {
                @Override
                public SetParcel<I, IS, ISP, ID, IDP> createFromParcel(Parcel in) {
                    return new SetParcel<I, IS, ISP, ID, IDP>(in) {
                        @Override
                        protected void writeKey(Parcel dest, I key, int flags) {
                            CombinedParcel.this.writeKey(dest, key, flags);
                        }

                        @Override
                        protected I readKey(Parcel in) {
                            return CombinedParcel.this.readKey(in);
                        }

                        @Override
                        protected void writeItem(Parcel dest, IS item, int flags) {
                            CombinedParcel.this.writeItem(dest, item, flags);
                        }

                        @Override
                        protected IS readItem(Parcel in) {
                            return CombinedParcel.this.readItem(in);
                        }
                    };
                }

                @Override
                public SetParcel<I, IS, ISP, ID, IDP>[] newArray(int size) {
                    return new SetParcel[size];
                }
            });
            // The constructor receives the all part first and the set part second, the same order
            // as on the wire.
            combined = new Selector.SelectorCombined<>(parcelAll.all, parcelSet.set);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The all selector is written first; swapping these two writes would make the reader
            // decode set data as an item state.
            ParcelHelper.writeParcelable(dest, new AllParcel<IS,ISP,ID,IDP>(combined.selectorAll) {
                @Override
                protected void writeItem(Parcel dest, IS item, int flags) {
                    CombinedParcel.this.writeItem(dest, item, flags);
                }

                @Override
                protected IS readItem(Parcel in) {
                    return CombinedParcel.this.readItem(in);
                }
            }, flags);
            // The set payload follows; its key and item writes reach this parcel's writeKey and
            // writeItem through the anonymous SetParcel.
            ParcelHelper.writeParcelable(dest, new SetParcel<I,IS,ISP,ID,IDP>(combined.selectorSet) {
                @Override
                protected void writeKey(Parcel dest, I key, int flags) {
                    CombinedParcel.this.writeKey(dest, key, flags);
                }

                @Override
                protected I readKey(Parcel in) {
                    return CombinedParcel.this.readKey(in);
                }

                @Override
                protected void writeItem(Parcel dest, IS item, int flags) {
                    CombinedParcel.this.writeItem(dest, item, flags);
                }

                @Override
                protected IS readItem(Parcel in) {
                    return CombinedParcel.this.readItem(in);
                }
            }, flags);
        }

        /**
         * Hooks a concrete CombinedParcel provides; when created by SelectorParcel they forward to
         * the outer SelectorParcel's own hooks.
         */
        protected abstract void writeKey(Parcel dest, I key, int flags);
        protected abstract I readKey(Parcel in);
        protected abstract void writeItem(Parcel dest, IS item, int flags);
        protected abstract IS readItem(Parcel in);
    }
}
