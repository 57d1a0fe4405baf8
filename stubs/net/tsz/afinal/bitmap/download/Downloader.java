/* Stand-in for afinal's bitmap Downloader (afinal is not served): fetches the bytes of an image URL. */
package net.tsz.afinal.bitmap.download;

public interface Downloader {

    byte[] download(String urlString);
}
