package io.selrera.poiclib;

/**
 * Takes the body as raw bytes: onSuccess and onFailure of ResponseRecord, undecoded.
 */
abstract class BinaryResponseHandler extends ResponseRecord {
}
