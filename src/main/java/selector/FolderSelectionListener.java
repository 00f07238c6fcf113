/*
 * FolderPopup casts its activity to this type and calls it on each folder tap.
 */
package selector;

import models.Folder;

public interface FolderSelectionListener {
    void onFolderSelected(Folder folder);
}
