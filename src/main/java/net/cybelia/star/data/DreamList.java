/*
 * Holds a reason, an error code and an array of dream items, and caches them through Data streams.
 * The header is written first, then each item's title and description with no item count, so
 * loading reads items until the stream has no bytes left. translate passes each item's title and
 * description through TranslateUtils.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.cybelia.star.util.TranslateUtils;

public class DreamList implements IDataCache, ITranslate {
  private String reason;
  private DreamItem[] result;
  private int error_code;

  public DreamList(String reason, DreamItem[] result, int error_code) {
    this.reason = reason;
    this.result = result;
    this.error_code = error_code;
  }

  /**
   * @return the reason
   */
  public String getReason() {
    return reason;
  }

  /**
   * @param reason
   * the reason to set
   */
  public void setReason(String reason) {
    this.reason = reason;
  }

  /**
   * @return the result
   */
  public DreamItem[] getResult() {
    return result;
  }

  /**
   * @param result
   * the result to set
   */
  public void setResult(DreamItem[] result) {
    this.result = result;
  }

  /**
   * @return the error_code
   */
  public int getError_code() {
    return error_code;
  }

  /**
   * @param error_code
   * the error_code to set
   */
  public void setError_code(int error_code) {
    this.error_code = error_code;
  }

  public String toString() {
    return "DreamList [reason=" + reason + ", result=" + Arrays.toString(result) + ", error_code=" + error_code + "]";
  }

  /**
   * Only the items are translated; reason is left as it is.
   */
  @Override
  public void translate(Context context) {
    DreamItem[] items = this.result;
    if(items != null) {
      for(DreamItem item : items) {
        if(item != null) item.translate(context);
      }
    }
  }

  /**
   * Writes reason and error_code, then each non-null item back to back. The end of the stream is
   * the only marker after the last item, so any bytes written after them would be read back as
   * more items.
   */
  public void saveData(DataOutputStream dos) {
    if(dos != null) {
      try {
        dos.writeUTF(reason);
        dos.writeInt(error_code);
        DreamItem[] items = this.result;
        if(items != null) {
          for(DreamItem item : items) {
            if(item != null) item.saveData(dos);
          }
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads items while bytes remain, so the array holds only the items that were saved.
   */
  public void loadData(DataInputStream dis) {
    try {
      if(dis != null && dis.available() > 0) {
        reason = dis.readUTF();
        error_code = dis.readInt();
        ArrayList<DreamItem> items = new ArrayList<DreamItem>();
        while(dis.available() > 0) {
          DreamItem item = new DreamItem();
          item.loadData(dis);
          items.add(item);
        }
        // The array is sized to exactly the items read, and is empty when only the header was
        // stored.
        result = items.toArray(new DreamItem[items.size()]);
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * One entry of the list; id is kept in memory but is not part of the cached form.
   */
  public static final class DreamItem implements IDataCache, ITranslate {
    private String id;
    private String title;
    private String des;

    public DreamItem() {
    }

    public DreamItem(String id, String title, String des) {
      this.id = id;
      this.title = title;
      this.des = des;
    }

    /**
     * @return the id
     */
    public String getId() {
      return id;
    }

    /**
     * @param id
     * the id to set
     */
    public void setId(String id) {
      this.id = id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
      return title;
    }

    /**
     * @param title
     * the title to set
     */
    public void setTitle(String title) {
      this.title = title;
    }

    /**
     * @return the des
     */
    public String getDes() {
      return des;
    }

    /**
     * @param des
     * the des to set
     */
    public void setDes(String des) {
      this.des = des;
    }

    @Override
    public String toString() {
      return "DreamItem [id=" + id + ", title=" + title + ", des=" + des + "]";
    }

    @Override
    public void translate(Context context) {
      title = TranslateUtils.translate(context, title);
      des = TranslateUtils.translate(context, des);
    }

    /**
     * Writes only title and description; id is not written, so an item loaded from the cache has a
     * null id.
     */
    @Override
    public void saveData(DataOutputStream dos) {
      if(dos != null) {
        try {
          dos.writeUTF(title);
          dos.writeUTF(des);
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * With no bytes left the fields stay as they are; otherwise both strings are read in save
     * order.
     */
    @Override
    public void loadData(DataInputStream dis) {
      try {
        if(dis != null && dis.available() > 0) {
          title = dis.readUTF();
          des = dis.readUTF();
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

}
