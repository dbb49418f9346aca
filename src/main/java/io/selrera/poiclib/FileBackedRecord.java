package io.selrera.poiclib;

import java.io.File;

/**
 * Adds only dataFile to ResponseRecord. It stays null until assigned.
 */
abstract class FileBackedRecord extends ResponseRecord {

    private static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(FileBackedRecord.class);

    protected File dataFile;
}
