/*
 * Two kinds of image source: a local file or a URL.
 */
package net.cybelia.star.censor;

public enum ImageType {
    FILE,URL
}
