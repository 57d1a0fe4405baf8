/*
 * FileProvider subclass that adds no behavior of its own; everything comes from FileProvider.
 */
package net.cybelia.star.content;

import androidx.core.content.FileProvider;

public class DownloadProvider extends FileProvider {

}
