package io.selrera.cache.itempatch;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.set.Selector;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete subclasses implement the four codec methods. Any codec call made while the reading
 * constructor runs happens before a subclass's own fields are assigned, so an implementation must
 * not depend on such fields.
 */
public abstract class SelectorParcel<I, IS extends State<IS, ISP, ID, IDP>, ISP extends Changes, ID extends Mergeable<ID, IDP>, IDP extends Changes> implements Parcelable {
    /**
     * On the writing side this is the selector the caller passed. On the reading side it is
     * rebuilt by the branch that matches the decoded type.
     */
    public final Selector<I, IS, ISP, ID, IDP> selector;

    /**
     * Wraps an existing selector for writing. The selector is stored as given, and its type field
     * decides which nested parcel writeToParcel produces.
     */
    public SelectorParcel(Selector<I, IS, ISP, ID, IDP> selector) {
        this.selector = selector;
    }

    /**
     * Reading constructor: consumes the int ordinal and then one nested typed object, mirroring
     * writeToParcel.
     */
    protected SelectorParcel(Parcel in) {
        // The type ordinal comes first, followed by the parcel of the matching selector kind.
        Selector.Type type = Selector.Type.values()[in.readInt()];
        // An ordinal outside Selector.Type's range fails at the values() index with an
        // ArrayIndexOutOfBoundsException rather than reaching the final else. Because the mapping
        // is by ordinal, reordering or inserting Type constants changes what every previously
        // written int means.
        if (type == Selector.Type.NONE) {
            // NONE carries no payload; only the SelectorNone field of the decoded NoneParcel is
            // kept.
            selector = new Selector<>(in.readTypedObject(NoneParcel.CREATOR).none);
        } else if (type == Selector.Type.SET) {
            // The creator is built per call as an anonymous class because SetParcel is abstract
            // and needs this instance's key and item codecs. Only its set field survives into the
            // Selector.
            selector = new Selector<>(in.readTypedObject(new Creator<SetParcel<I, IS, ISP, ID, IDP>>() {
                @Override
                public SetParcel<I, IS, ISP, ID, IDP> createFromParcel(Parcel source) {
                    // Each of the four overrides below forwards to the enclosing SelectorParcel,
                    // so keys and item states inside the set are decoded with the same codecs used
                    // at the top level.
                    return new SetParcel<I, IS, ISP, ID, IDP>(source) {
                        @Override
                        protected void writeKey(Parcel parcel, I key) {
                            SelectorParcel.this.writeKey(parcel, key);
                        }

                        @Override
                        protected I readKey(Parcel source) {
                            return SelectorParcel.this.readKey(source);
                        }

                        @Override
                        protected void writeItem(Parcel dest, IS itemState) {
                            SelectorParcel.this.writeItem(dest, itemState);
                        }

                        @Override
                        protected IS readItem(Parcel parcel) {
                            return SelectorParcel.this.readItem(parcel);
                        }
                    };
                }

                @Override
                public SetParcel<I, IS, ISP, ID, IDP>[] newArray(int size) {
                    // Java cannot create generic arrays, so a raw SetParcel array is returned as
                    // an unchecked conversion; each newArray in this class follows the same
                    // pattern.
                    return new SetParcel[size];
                }
            }).set);
        } else if (type == Selector.Type.ALL) {
            // ALL needs only the item-state codecs, so its AllParcel overrides writeItem and
            // readItem and has no key methods.
            selector = new Selector<>(in.readTypedObject(new Creator<AllParcel<IS, ISP, ID, IDP>>() {
                @Override
                public AllParcel<IS, ISP, ID, IDP> createFromParcel(Parcel source) {
                    return new AllParcel<>(source) {
                        @Override
                        protected void writeItem(Parcel dest, IS itemState) {
                            SelectorParcel.this.writeItem(dest, itemState);
                        }

                        @Override
                        protected IS readItem(Parcel source) {
                            return SelectorParcel.this.readItem(source);
                        }
                    };
                }

                @Override
                public AllParcel<IS, ISP, ID, IDP>[] newArray(int size) {
                    return new AllParcel[size];
                }
            }).all);
        } else if (type == Selector.Type.COMBINED) {
            // COMBINED decodes a CombinedParcel, which itself reads an ALL part and then a SET
            // part. Both parts reach this instance's codecs through CombinedParcel's own
            // forwarding.
            selector = new Selector<>(in.readTypedObject(new Creator<CombinedParcel<I, IS, ISP, ID, IDP>>() {
                @Override
                public CombinedParcel<I, IS, ISP, ID, IDP> createFromParcel(Parcel source) {
                    return new CombinedParcel<>(source) {
                        @Override
                        protected void writeKey(Parcel parcel, I key) {
                            SelectorParcel.this.writeKey(parcel, key);
                        }

                        @Override
                        protected I readKey(Parcel source) {
                            return SelectorParcel.this.readKey(source);
                        }

                        @Override
                        protected void writeItem(Parcel dest, IS itemState) {
                            SelectorParcel.this.writeItem(dest, itemState);
                        }

                        @Override
                        protected IS readItem(Parcel parcel) {
                            return SelectorParcel.this.readItem(parcel);
                        }
                    };
                }

                @Override
                public CombinedParcel<I, IS, ISP, ID, IDP>[] newArray(int size) {
                    return new CombinedParcel[size];
                }
            }).combined);
        } else {
            // Reached only if Selector.Type has a constant that none of the branches above
            // handles; the message reports that constant.
            throw new RuntimeException("invalid selector type: " + type);
        }
    }

    /**
     * Encodes one item state. It is used for the ALL payload and for every value in a SET payload,
     * so its output must be consumable field for field by readItem.
     */
    protected abstract void writeItem(Parcel dest, IS itemState);

    /**
     * Decodes one key written by writeKey; it is called once per set entry, before that entry's
     * item state.
     */
    protected abstract I readKey(Parcel source);

    /**
     * Encodes one key of a SET payload. The bytes written must be exactly what readKey consumes,
     * or every later entry is read misaligned.
     */
    protected abstract void writeKey(Parcel parcel, I key);

    /**
     * Decodes one item state and must consume exactly the bytes writeItem produced for it.
     */
    protected abstract IS readItem(Parcel parcel);

    @Override
    public void writeToParcel(Parcel dest) {
        // The ordinal goes first so the reading constructor can choose the nested parcel type
        // before reading anything else. Example: a SET selector with two entries becomes the
        // ordinal of SET, then a typed list whose two elements are each a key followed by its item
        // state.
        dest.writeInt(selector.type.ordinal());
        // Each branch reads the selector field that matches its type (selectorNone, selectorSet,
        // selectorAll or selectorCombined); the other fields are not consulted.
        if (selector.type == Selector.Type.NONE) {
            dest.writeTypedObject(new NoneParcel(selector.selectorNone));
        } else if (selector.type == Selector.Type.SET) {
            // The anonymous SetParcel wraps the existing set as given and routes key and item
            // encoding back to this instance.
            dest.writeTypedObject(new SetParcel<I, IS, ISP, ID, IDP>(selector.selectorSet) {
                @Override
                protected void writeKey(Parcel parcel, I key) {
                    SelectorParcel.this.writeKey(parcel, key);
                }

                @Override
                protected I readKey(Parcel source) {
                    return SelectorParcel.this.readKey(source);
                }

                @Override
                protected void writeItem(Parcel dest, IS itemState) {
                    SelectorParcel.this.writeItem(dest, itemState);
                }

                @Override
                protected IS readItem(Parcel parcel) {
                    return SelectorParcel.this.readItem(parcel);
                }
            });
        } else if (selector.type == Selector.Type.ALL) {
            // Only the single item state of the ALL selector is written, through this instance's
            // writeItem.
            dest.writeTypedObject(new AllParcel<IS, ISP, ID, IDP>(selector.selectorAll) {
                @Override
                protected void writeItem(Parcel dest, IS itemState) {
                    SelectorParcel.this.writeItem(dest, itemState);
                }

                @Override
                protected IS readItem(Parcel source) {
                    return SelectorParcel.this.readItem(source);
                }
            });
        } else if (selector.type == Selector.Type.COMBINED) {
            // Delegates to CombinedParcel, which writes the ALL part and then the SET part.
            dest.writeTypedObject(new CombinedParcel<I, IS, ISP, ID, IDP>(selector.selectorCombined) {
                @Override
                protected void writeKey(Parcel parcel, I key) {
                    SelectorParcel.this.writeKey(parcel, key);
                }

                @Override
                protected I readKey(Parcel source) {
                    return SelectorParcel.this.readKey(source);
                }

                @Override
                protected void writeItem(Parcel dest, IS itemState) {
                    SelectorParcel.this.writeItem(dest, itemState);
                }

                @Override
                protected IS readItem(Parcel parcel) {
                    return SelectorParcel.this.readItem(parcel);
                }
            });
        } else {
            // Mirrors the reading side: a Type constant with no branch is rejected instead of
            // being written without a payload.
            throw new RuntimeException("invalid selector type: " + selector.type);
        }
    }

    /**
     * Payload for the NONE kind; it carries no data in either direction.
     */
    public static class NoneParcel implements Parcelable {
        public final Selector.SelectorNone none;

        public NoneParcel(Selector.SelectorNone none) {
            this.none = none;
        }

        /**
         * Nothing is read, matching the empty writeToParcel. Each read yields a fresh
         * SelectorNone rather than the instance that was written.
         */
        protected NoneParcel(Parcel in) {
            none = new Selector.SelectorNone();
        }

        /**
         * Writes nothing, so a NONE selector adds no payload bytes of its own beyond the outer
         * type ordinal and the typed-object write that wraps it.
         */
        @Override
        public void writeToParcel(Parcel dest) {

        }

        /**
         * A static creator is enough because NoneParcel needs no codecs; the other nested parcels
         * need per-instance anonymous creators instead.
         */
        public static final Creator<NoneParcel> CREATOR = new Creator<>() {
            @Override
            public NoneParcel createFromParcel(Parcel source) {
                return new NoneParcel(source);
            }

            @Override
            public NoneParcel[] newArray(int size) {
                return new NoneParcel[size];
            }
        };
    }

    /**
     * Parcels a Selector.SelectorPatch as two full selectors, add then subtract, each with its own type
     * tag. Either half can therefore be any selector kind.
     */
    public static abstract class PairParcel<I, IS extends State<IS, ISP, ID, IDP>, ISP extends Changes, ID extends Mergeable<ID, IDP>, IDP extends Changes> implements Parcelable {
        /**
         * The patch being parcelled; its add half is written before its subtract half.
         */
        public final Selector.SelectorPatch<I, IS, ISP, ID, IDP> pair;

        public PairParcel(Selector.SelectorPatch<I, IS, ISP, ID, IDP> pair) {
            this.pair = pair;
        }

        /**
         * Reads two selectors with one shared creator. The creator builds a throwaway
         * SelectorParcel wired to this PairParcel's codecs and returns only its selector, so
         * readTypedObject yields Selector values directly.
         */
        protected PairParcel(Parcel in) {
            Creator<Selector<I, IS, ISP, ID, IDP>> creator = new Creator<>() {
                @Override
                public Selector<I, IS, ISP, ID, IDP> createFromParcel(Parcel source) {
                    return new SelectorParcel<I, IS, ISP, ID, IDP>(source) {
                        @Override
                        protected void writeKey(Parcel parcel, I key) {
                            PairParcel.this.writeKey(parcel, key);
                        }

                        @Override
                        protected I readKey(Parcel source) {
                            return PairParcel.this.readKey(source);
                        }

                        @Override
                        protected void writeItem(Parcel dest, IS itemState) {
                            PairParcel.this.writeItem(dest, itemState);
                        }

                        @Override
                        protected IS readItem(Parcel parcel) {
                            return PairParcel.this.readItem(parcel);
                        }
                    }.selector;
                }

                @Override
                public Selector<I, IS, ISP, ID, IDP>[] newArray(int size) {
                    // A raw Selector array is returned for the same generic-array reason as the
                    // other newArray methods.
                    return new Selector[size];
                }
            };
            // The order, add then subtract, must match writeToParcel; reversing it on one side
            // only would exchange the two halves of the patch without any error.
            Selector<I, IS, ISP, ID, IDP> add = in.readTypedObject(creator);
            Selector<I, IS, ISP, ID, IDP> subtract = in.readTypedObject(creator);
            // Builds the patch from the two decoded selectors.
            pair = new Selector.SelectorPatch<>(add, subtract);
        }

        /**
         * Same codec contract as SelectorParcel; every nested selector in both halves is encoded
         * through these four methods.
         */
        protected abstract void writeKey(Parcel parcel, I key);

        protected abstract I readKey(Parcel source);

        protected abstract void writeItem(Parcel dest, IS itemState);

        protected abstract IS readItem(Parcel parcel);

        @Override
        public void writeToParcel(Parcel dest) {
            // Each half is written as a complete SelectorParcel with its own type ordinal, and the
            // anonymous wrapper forwards codec calls back to this PairParcel.
            dest.writeTypedObject(new SelectorParcel<I, IS, ISP, ID, IDP>(pair.add) {
                @Override
                protected void writeKey(Parcel parcel, I key) {
                    PairParcel.this.writeKey(parcel, key);
                }

                @Override
                protected I readKey(Parcel source) {
                    return PairParcel.this.readKey(source);
                }

                @Override
                protected void writeItem(Parcel dest, IS itemState) {
                    PairParcel.this.writeItem(dest, itemState);
                }

                @Override
                protected IS readItem(Parcel parcel) {
                    return PairParcel.this.readItem(parcel);
                }
            });
            // Written second, matching the second readTypedObject in the reading constructor.
            dest.writeTypedObject(new SelectorParcel<I, IS, ISP, ID, IDP>(pair.subtract) {
                @Override
                protected void writeKey(Parcel parcel, I key) {
                    PairParcel.this.writeKey(parcel, key);
                }

                @Override
                protected I readKey(Parcel source) {
                    return PairParcel.this.readKey(source);
                }

                @Override
                protected void writeItem(Parcel dest, IS itemState) {
                    PairParcel.this.writeItem(dest, itemState);
                }

                @Override
                protected IS readItem(Parcel parcel) {
                    return PairParcel.this.readItem(parcel);
                }
            });
        }
    }

    /**
     * Parcels a SelectorSet as a list of key/item-state entries.
     */
    public static abstract class SetParcel<I, IS extends State<IS, ISP, ID, IDP>, ISP extends Changes, ID extends Mergeable<ID, IDP>, IDP extends Changes> implements Parcelable {
        /**
         * The set selector being parcelled; its itemFields map supplies the entries.
         */
        public final Selector.SelectorSet<I, IS> set;

        // One key and its item state, written as a list element.
        public static abstract class MapEntryParcel<I, IS> implements Parcelable {
            public final I key;
            public final IS value;

            public MapEntryParcel(I key, IS value) {
                this.key = key;
                this.value = value;
            }

            /**
             * Reads the key before the value, the order writeToParcel uses. The abstract readers
             * are called from this constructor, so their implementations run before any subclass
             * field is set.
             */
            protected MapEntryParcel(Parcel in) {
                key = readKey(in);
                value = readValue(in);
            }

            /**
             * These four methods are implemented by SetParcel's anonymous subclasses, which
             * forward them to SetParcel's own codecs.
             */
            protected abstract void writeKey(Parcel parcel, I key);

            protected abstract I readKey(Parcel source);

            protected abstract void writeValue(Parcel parcel, IS value);

            protected abstract IS readValue(Parcel source);

            @Override
            public void writeToParcel(Parcel dest) {
                // Key then value; readKey and readValue in the reading constructor consume them in
                // this order.
                writeKey(dest, key);
                writeValue(dest, value);
            }
        }

        /**
         * Wraps an existing set for writing; it is stored as given.
         */
        public SetParcel(Selector.SelectorSet set) {
            this.set = set;
        }

        /**
         * Decodes the whole entry list first and only then assembles the map.
         */
        protected SetParcel(Parcel in) {
            // Each list element is built as an anonymous MapEntryParcel whose key and value codecs
            // forward to this SetParcel, and through it to whatever parcel encloses it.
            List<MapEntryParcel<I, IS>> l = in.createTypedArrayList(new Creator<MapEntryParcel<I, IS>>() {
                @Override
                public MapEntryParcel<I, IS> createFromParcel(Parcel source) {
                    return new MapEntryParcel<I, IS>(source) {
                        @Override
                        protected void writeKey(Parcel parcel, I key) {
                            SetParcel.this.writeKey(parcel, key);
                        }

                        @Override
                        protected I readKey(Parcel source) {
                            return SetParcel.this.readKey(source);
                        }

                        @Override
                        protected void writeValue(Parcel parcel, IS itemState) {
                            SetParcel.this.writeItem(parcel, itemState);
                        }

                        @Override
                        protected IS readValue(Parcel parcel) {
                            return SetParcel.this.readItem(parcel);
                        }
                    };
                }

                @Override
                public MapEntryParcel<I, IS>[] newArray(int size) {
                    return new MapEntryParcel[size];
                }
            });

            // Entries are collected into a HashMap. If two entries carry equal keys, put keeps the
            // later one, and the order in which entries were written is not kept. An empty list
            // yields an empty map.
            Map<I, IS> itemFields = new HashMap<>();
            for (MapEntryParcel<I, IS> entry : l) {
                itemFields.put(entry.key, entry.value);
            }

            // The freshly built map becomes the decoded SelectorSet.
            set = new Selector.SelectorSet<>(itemFields);
        }

        protected abstract void writeKey(Parcel parcel, I key);

        protected abstract I readKey(Parcel source);

        protected abstract void writeItem(Parcel dest, IS itemState);

        protected abstract IS readItem(Parcel parcel);

        @Override
        public void writeToParcel(Parcel dest) {
            // Each map entry is copied into a MapEntryParcel so that the whole set can be written
            // with one writeTypedList call.
            List<MapEntryParcel<I, IS>> l = new ArrayList<>();
            // Entries are written in the iteration order of set.itemFields; the reader does not
            // depend on that order, since it rebuilds a HashMap.
            for (Map.Entry<I, ? extends IS> entry : set.itemFields.entrySet()) {
                l.add(new MapEntryParcel<I, IS>(entry.getKey(), entry.getValue()) {
                    @Override
                    protected void writeKey(Parcel parcel, I key) {
                        SetParcel.this.writeKey(parcel, key);
                    }

                    @Override
                    protected I readKey(Parcel source) {
                        return SetParcel.this.readKey(source);
                    }

                    @Override
                    protected void writeValue(Parcel parcel, IS itemState) {
                        SetParcel.this.writeItem(parcel, itemState);
                    }

                    @Override
                    protected IS readValue(Parcel parcel) {
                        return SetParcel.this.readItem(parcel);
                    }
                });
            }
            // The reading constructor's createTypedArrayList is the counterpart of this call.
            dest.writeTypedList(l);
        }
    }

    /**
     * Parcels an SelectorAll as a single item state.
     */
    public static abstract class AllParcel<IS extends State<IS, ISP, ID, IDP>, ISP extends Changes, ID extends Mergeable<ID, IDP>, IDP extends Changes> implements Parcelable {
        /**
         * The ALL selector; its single itemState is the whole payload.
         */
        public final Selector.SelectorAll<IS> all;

        public AllParcel(Selector.SelectorAll<IS> all) {
            this.all = all;
        }

        /**
         * Reads exactly one item state. No tag or key precedes it, so the enclosing parcel must
         * already know the kind.
         */
        protected AllParcel(Parcel in) {
            IS itemState = readItem(in);
            all = new Selector.SelectorAll<>(itemState);
        }

        protected abstract void writeItem(Parcel dest, IS itemState);

        protected abstract IS readItem(Parcel source);

        @Override
        public void writeToParcel(Parcel dest) {
            // Writes the item state alone, matching the single readItem call in the reading
            // constructor.
            writeItem(dest, all.itemState);
        }
    }

    /**
     * Parcels a SelectorCombined as an AllParcel followed by a SetParcel, both using this
     * instance's codecs.
     */
    public static abstract class CombinedParcel<I, IS extends State<IS, ISP, ID, IDP>, ISP extends Changes, ID extends Mergeable<ID, IDP>, IDP extends Changes> implements Parcelable {
        /**
         * The combined selector; its ALL part and SET part are parcelled as two separate typed
         * objects.
         */
        public final Selector.SelectorCombined<I, IS> combined;

        public CombinedParcel(Selector.SelectorCombined<I, IS> combined) {
            this.combined = combined;
        }

        /**
         * Java evaluates constructor arguments left to right, so the AllParcel is read before the
         * SetParcel. That matches the order writeToParcel writes them, and the two orders must
         * stay identical.
         */
        protected CombinedParcel(Parcel in) {
            combined = new Selector.SelectorCombined<>(in.readTypedObject(new Creator<AllParcel<IS, ISP, ID, IDP>>() {
                @Override
                public AllParcel<IS, ISP, ID, IDP> createFromParcel(Parcel source) {
                    return new AllParcel<>(source) {
                        @Override
                        protected void writeItem(Parcel dest, IS itemState) {
                            CombinedParcel.this.writeItem(dest, itemState);
                        }

                        @Override
                        protected IS readItem(Parcel source) {
                            return CombinedParcel.this.readItem(source);
                        }
                    };
                }

                @Override
                public AllParcel<IS, ISP, ID, IDP>[] newArray(int size) {
                    return new AllParcel[size];
                }
            }).all, in.readTypedObject(new Creator<SetParcel<I, IS, ISP, ID, IDP>>() {
                @Override
                public SetParcel<I, IS, ISP, ID, IDP> createFromParcel(Parcel source) {
                    return new SetParcel<I, IS, ISP, ID, IDP>(source) {
                        @Override
                        protected void writeKey(Parcel parcel, I key) {
                            CombinedParcel.this.writeKey(parcel, key);
                        }

                        @Override
                        protected I readKey(Parcel source) {
                            return CombinedParcel.this.readKey(source);
                        }

                        @Override
                        protected void writeItem(Parcel dest, IS itemState) {
                            CombinedParcel.this.writeItem(dest, itemState);
                        }

                        @Override
                        protected IS readItem(Parcel parcel) {
                            return CombinedParcel.this.readItem(parcel);
                        }
                    };
                }

                @Override
                public SetParcel<I, IS, ISP, ID, IDP>[] newArray(int size) {
                    return new SetParcel[size];
                }
            }).set);
        }

        /**
         * Codecs supplied by the enclosing parcel; they serve both the ALL part and the keys and
         * values of the SET part.
         */
        protected abstract void writeKey(Parcel parcel, I key);

        protected abstract I readKey(Parcel source);

        protected abstract void writeItem(Parcel dest, IS itemState);

        protected abstract IS readItem(Parcel parcel);

        @Override
        public void writeToParcel(Parcel dest) {
            // Written first, matching the first argument read in the reading constructor.
            dest.writeTypedObject(new AllParcel<IS, ISP, ID, IDP>(combined.selectorAll) {
                @Override
                protected void writeItem(Parcel dest, IS itemState) {
                    CombinedParcel.this.writeItem(dest, itemState);
                }

                @Override
                protected IS readItem(Parcel source) {
                    return CombinedParcel.this.readItem(source);
                }
            });
            // Written second; its keys and item states go through this CombinedParcel's codecs.
            dest.writeTypedObject(new SetParcel<I, IS, ISP, ID, IDP>(combined.selectorSet) {
                @Override
                protected void writeKey(Parcel parcel, I key) {
                    CombinedParcel.this.writeKey(parcel, key);
                }

                @Override
                protected I readKey(Parcel source) {
                    return CombinedParcel.this.readKey(source);
                }

                @Override
                protected void writeItem(Parcel dest, IS itemState) {
                    CombinedParcel.this.writeItem(dest, itemState);
                }

                @Override
                protected IS readItem(Parcel parcel) {
                    return CombinedParcel.this.readItem(parcel);
                }
            });
        }
    }
}
