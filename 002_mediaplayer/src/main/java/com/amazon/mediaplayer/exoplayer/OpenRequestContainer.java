/*
 * Holds the values a client supplied for one open request: the URL, MIME type, licence URL,
 * out-of-band text sources and encryption schema. The fields are final, so a request with a
 * different MIME type is made with the copy constructor.
 */
package com.amazon.mediaplayer.exoplayer;

import com.amazon.mediaplayer.AMZNMediaPlayer;

/**
 * holds client inputs for an open request.
 */

class OpenRequestContainer {
    final String mOpenUrl;
    final AMZNMediaPlayer.ContentMimeType mMimeType;
    final String mLaUrl;
    final AMZNMediaPlayer.OutOfBandTextSource[] mOobtextSources;
    final AMZNMediaPlayer.EncryptionSchema mEncryptionSchema;

    public OpenRequestContainer(String openUrl, AMZNMediaPlayer.ContentMimeType mimetype, String laUrl, AMZNMediaPlayer.OutOfBandTextSource[] oobtextSources, AMZNMediaPlayer.EncryptionSchema encSchema) {
        mOpenUrl = openUrl;
        mMimeType = mimetype;
        mLaUrl = laUrl;
        mOobtextSources = oobtextSources;
        mEncryptionSchema = encSchema;
    }

    /**
     * Every field except the MIME type is taken from copyFrom. The out-of-band array reference is
     * shared, not duplicated.
     */
    public OpenRequestContainer(OpenRequestContainer copyFrom, AMZNMediaPlayer.ContentMimeType newMimetype) {
        mOpenUrl = copyFrom.mOpenUrl;
        mMimeType = newMimetype;
        mLaUrl = copyFrom.mLaUrl;
        mOobtextSources = copyFrom.mOobtextSources;
        mEncryptionSchema = copyFrom.mEncryptionSchema;

    }

    @Override
    public String toString() {
        String objString = "OpenRequestContainer: Url= " + mOpenUrl +
                " mimeType= " + mMimeType +
                " mLaUrl= " + mLaUrl;
        // A null or empty array prints as none. Otherwise each source is appended in array order.
        if (mOobtextSources == null || mOobtextSources.length == 0)
            objString = objString + " oobTextSources= none";
        else {
            for(AMZNMediaPlayer.OutOfBandTextSource ootext : mOobtextSources)
                objString = objString + " mOobtextSource= " + ootext;
        }
        return objString;
    }
}
