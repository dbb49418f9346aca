package io.selrera.ui.utils;

import io.selrera.core.java.common.IdSource;

import java.util.ArrayList;
import java.util.List;

public class IdAllocator {

    //The list with allocated ids
    private final List<Integer> allocatedIds;

    // ----------------------------------------------------------------------------------------------------
    // IdAllocator
    // ----------------------------------------------------------------------------------------------------

    protected IdAllocator() {
        //Initialize the attributes
        this.allocatedIds = new ArrayList<>();
    }

    // ----------------------------------------------------------------------------------------------------
    // allocateId
    // ----------------------------------------------------------------------------------------------------

    protected Integer allocateId() {
        //Allocate a new id
        int id = IdSource.getInstance().nextId();

        //Add the id to the allocated ids
        this.allocatedIds.add(id);

        //Return the new id
        return id;
    }

    // ----------------------------------------------------------------------------------------------------
    // releaseId
    // ----------------------------------------------------------------------------------------------------

    protected void releaseId(Integer id) {
        //Remove the id
        this.allocatedIds.remove(id);
    }

    // ----------------------------------------------------------------------------------------------------
    // isAllocated
    // ----------------------------------------------------------------------------------------------------

    protected boolean isAllocated(Integer id) {
        //Return true if the id is allocated, false otherwise
        return this.allocatedIds.contains(id);
    }
}
