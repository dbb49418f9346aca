/*
 * Adds an HTTP Range header so a request continues from the end of its existing data file.
 */
package io.selrera.poiclib;

import org.apache.http.client.methods.HttpUriRequest;

abstract class ResumableRequest extends FileBackedRecord {

    private final static ByteUtils.Logger LOG = ByteUtils.Logger.forClass(ResumableRequest.class);

    private boolean resumed;
    private long resumeOffset;

    public void addResumeHeader(HttpUriRequest request) {
        if (dataFile.exists() && dataFile.canWrite()) {
            resumeOffset = this.dataFile.length();
        }
        // With no prior offset and an absent or unwritable file, no header is sent; a 1024-byte
        // file gives bytes=1024-.
        if (resumeOffset > 0) {
            resumed = true;
            request.setHeader("Range", "bytes=" + resumeOffset + "-");
        }
    }
}
