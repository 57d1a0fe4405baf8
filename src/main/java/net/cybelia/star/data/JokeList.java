/*
 * Holds a reason, an error code and a nested list of joke entries, and caches them through Data
 * streams. JokeList writes its header and hands the rest of the stream to JokeItemList.
 * JokeItemList writes each JokeData's five fields with no count, and on loading it reads entries
 * until the stream has no bytes left. isEmpty and asList give callers a view of the entries, and
 * translate passes each entry's content through TranslateUtils.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.star.util.TranslateUtils;

public class JokeList implements IDataCache, ITranslate {
  private String reason;
  /**
   * May be null; every method here that reaches into it checks for that first.
   */
  private JokeItemList result;
  private int error_code;

  public JokeList(String reason, JokeItemList result, int error_code) {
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
  public JokeItemList getResult() {
    return result;
  }

  /**
   * @param result
   * the result to set
   */
  public void setResult(JokeItemList result) {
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

  /**
   * True when there is no item list, its array is null, or the array has no elements; null entries
   * inside a non-empty array still count as content.
   */
  public boolean isEmpty() {
    if(result == null || result.data == null || result.data.length == 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns a fixed-size list backed by the entry array, so set changes the array itself and add
   * or remove throws. Returns null when there is no list or no array.
   */
  public List<JokeData> asList() {
    if(result != null) {
      JokeData[] items = result.getData();
      if(items != null) {
        return Arrays.asList(items);
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return "JokeList [reason=" + reason + ", result=" + result + ", error_code=" + error_code + "]";
  }

  @Override
  public void translate(Context context) {
    // Only the entries are translated; reason stays as it is.
    if(result != null) result.translate(context);
  }

  @Override
  public void saveData(DataOutputStream dos) {
    if(dos != null) {
      try {
        dos.writeUTF(reason);
        dos.writeInt(error_code);
        // The item list is written last because its loader consumes everything left in the stream.
        if(result != null) result.saveData(dos);
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Once the header is read, a new JokeItemList always replaces result; if no bytes follow, its
   * data stays null and isEmpty returns true.
   */
  @Override
  public void loadData(DataInputStream dis) {
    try {
      if(dis != null && dis.available() > 0) {
        reason = dis.readUTF();
        error_code = dis.readInt();
        result = new JokeItemList();
        result.loadData(dis);
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Wraps the entry array; its cached form is just the entries back to back.
   */
  public static final class JokeItemList implements IDataCache, ITranslate {
    private JokeData[] data;

    public JokeItemList() {
    }

    public JokeItemList(JokeData[] data) {
      this.data = data;
    }

    /**
     * @return the data
     */
    public JokeData[] getData() {
      return data;
    }

    /**
     * @param data
     * the data to set
     */
    public void setData(JokeData[] data) {
      this.data = data;
    }

    @Override
    public String toString() {
      return "JokeItemList [data=" + Arrays.toString(data) + "]";
    }

    @Override
    public void translate(Context context) {
      if(data != null && data.length > 0) {
        for(JokeData item : data) {
          if(item != null) item.translate(context);
        }
      }
    }

    /**
     * No try block is needed here because each JokeData handles its own IOException; a null array
     * writes nothing.
     */
    @Override
    public void saveData(DataOutputStream dos) {
      if(dos != null && data != null) {
        for(JokeData item : data) {
          if(item != null) item.saveData(dos);
        }
      }
    }

    /**
     * Reads entries until no bytes remain and sizes the array to the number read; with an empty
     * stream, data is left unchanged.
     */
    @Override
    public void loadData(DataInputStream dis) {
      try {
        if(dis != null && dis.available() > 0) {
          List<JokeData> items = new ArrayList<JokeData>();
          while(dis.available() > 0) {
            JokeData item = new JokeData();
            item.loadData(dis);
            items.add(item);
          }
          data = items.toArray(new JokeData[items.size()]);
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * One joke entry; only content is translated, and the other fields are kept as stored.
   */
  public static final class JokeData implements IDataCache, ITranslate, Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String hashId;
    /**
     * Written and read as an 8-byte long, while the other fields use writeUTF.
     */
    private long unixtime;
    private String updatetime;
    private String url;

    public JokeData() {
    }

    public JokeData(String content, String hashId, long unixtime, String updatetime, String url) {
      this.content = content;
      this.hashId = hashId;
      this.unixtime = unixtime;
      this.updatetime = updatetime;
      this.url = url;
    }

    /**
     * @return the content
     */
    public String getContent() {
      return content;
    }

    /**
     * @param content
     * the content to set
     */
    public void setContent(String content) {
      this.content = content;
    }

    /**
     * @return the hashId
     */
    public String getHashId() {
      return hashId;
    }

    /**
     * @param hashId
     * the hashId to set
     */
    public void setHashId(String hashId) {
      this.hashId = hashId;
    }

    /**
     * @return the unixtime
     */
    public long getUnixtime() {
      return unixtime;
    }

    /**
     * @param unixtime
     * the unixtime to set
     */
    public void setUnixtime(long unixtime) {
      this.unixtime = unixtime;
    }

    /**
     * @return the updatetime
     */
    public String getUpdatetime() {
      return updatetime;
    }

    /**
     * @param updatetime
     * the updatetime to set
     */
    public void setUpdatetime(String updatetime) {
      this.updatetime = updatetime;
    }

    /**
     * @return the url
     */
    public String getUrl() {
      return url;
    }

    /**
     * @param url
     * the url to set
     */
    public void setUrl(String url) {
      this.url = url;
    }

    @Override
    public String toString() {
      return "JokeData [content=" + content + ", hashId=" + hashId + ", unixtime=" + unixtime + ", updatetime=" + updatetime + ", url=" + url + "]";
    }

    @Override
    public void translate(Context context) {
      content = TranslateUtils.translate(context, content);
    }

    /**
     * The field order must match loadData exactly: content, hashId, unixtime, updatetime, url.
     */
    @Override
    public void saveData(DataOutputStream dos) {
      if(dos != null) {
        try {
          dos.writeUTF(content);
          dos.writeUTF(hashId);
          dos.writeLong(unixtime);
          dos.writeUTF(updatetime);
          dos.writeUTF(url);
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void loadData(DataInputStream dis) {
      try {
        // With no bytes left the entry keeps its fields, which are null for a new one.
        if(dis != null && dis.available() > 0) {
          content = dis.readUTF();
          hashId = dis.readUTF();
          unixtime = dis.readLong();
          updatetime = dis.readUTF();
          url = dis.readUTF();
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

}
