package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.star.util.TranslateUtils;

/**
 * Response holder that can be cached as a stream and translated in place, with nested picture
 * lists.
 */
public class HistoryEventListDetail implements IDataCache, ITranslate {
  private String reason;
  private EventDetailItem[] result;
  private int error_code;

  public HistoryEventListDetail(String reason, EventDetailItem[] result, int error_code) {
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
  public EventDetailItem[] getResult() {
    return result;
  }

  /**
   * @param result
   * the result to set
   */
  public void setResult(EventDetailItem[] result) {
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
    return "HistoryEventList [reason=" + reason + ", result=" + Arrays.toString(result) + ", error_code=" + error_code + "]";
  }

  @Override
  public void translate(Context context) {
    EventDetailItem[] items = this.result;
    if(items != null) {
      for(EventDetailItem item : items) {
        if(item != null) item.translate(context);
      }
    }
  }

  /**
   * Writes reason and error_code, then each non-null item with no count in front. A null string
   * is written as an empty one.
   */
  @Override
  public void saveData(DataOutputStream dos) {
    if(dos != null) {
      try {
        dos.writeUTF(reason != null ? reason : "");
        dos.writeInt(error_code);
        EventDetailItem[] items = this.result;
        if(items != null) {
          for(EventDetailItem item : items) {
            if(item != null) item.saveData(dos);
          }
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Allocates one slot per item read. Items are read only while bytes remain
   * in the stream.
   */
  @Override
  public void loadData(DataInputStream dis) {
    try {
      if(dis != null && dis.available() > 0) {
        reason = dis.readUTF();
        error_code = dis.readInt();
        List<EventDetailItem> items = new ArrayList<EventDetailItem>();
        while(dis.available() > 0) {
          // Every item read gets a fresh instance.
          EventDetailItem item = new EventDetailItem();
          item.loadData(dis);
          items.add(item);
        }
        result = items.toArray(new EventDetailItem[items.size()]);
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  public static final class EventDetailItem implements IDataCache, ITranslate {
    private String e_id;
    private String title;
    private String content;
    private String picNo;
    private PicData[] picUrl;

    public EventDetailItem() {
    }

    public EventDetailItem(String e_id, String title, String content, String picNo, PicData[] picUrl) {
      this.e_id = e_id;
      this.title = title;
      this.content = content;
      this.picNo = picNo;
      this.picUrl = picUrl;
    }

    /**
     * @return the e_id
     */
    public String getE_id() {
      return e_id;
    }

    /**
     * @param e_id
     * the e_id to set
     */
    public void setE_id(String e_id) {
      this.e_id = e_id;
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
     * @return the picNo
     */
    public String getPicNo() {
      return picNo;
    }

    /**
     * @param picNo
     * the picNo to set
     */
    public void setPicNo(String picNo) {
      this.picNo = picNo;
    }

    /**
     * @return the picUrl
     */
    public PicData[] getPicUrl() {
      return picUrl;
    }

    /**
     * @param picUrl
     * the picUrl to set
     */
    public void setPicUrl(PicData[] picUrl) {
      this.picUrl = picUrl;
    }

    @Override
    public String toString() {
      return "EventDetailItem [e_id=" + e_id + ", title=" + title + ", content=" + content + ", picNo=" + picNo + ", picUrl=" + Arrays.toString(picUrl)
          + "]";
    }

    /**
     * e_id, picNo and the picture urls are left untranslated.
     */
    @Override
    public void translate(Context context) {
      title = TranslateUtils.translate(context, title);
      content = TranslateUtils.translate(context, content);
      PicData[] items = this.picUrl;
      if(items != null) {
        for(PicData item : items) {
          if(item != null) item.translate(context);
        }
      }
    }

    /**
     * Writes e_id, title, content and picNo, then the number of non-null pictures and each of them.
     * A null string is written as an empty one.
     */
    @Override
    public void saveData(DataOutputStream dos) {
      if(dos != null) {
        try {
          dos.writeUTF(e_id != null ? e_id : "");
          dos.writeUTF(title != null ? title : "");
          dos.writeUTF(content != null ? content : "");
          dos.writeUTF(picNo != null ? picNo : "");
          PicData[] items = this.picUrl;
          int count = 0;
          if(items != null) {
            for(PicData item : items) {
              if(item != null) count++;
            }
          }
          dos.writeInt(count);
          if(items != null) {
            for(PicData item : items) {
              if(item != null) item.saveData(dos);
            }
          }
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Reads the four strings, then as many pictures as were saved.
     */
    @Override
    public void loadData(DataInputStream dis) {
      try {
        if(dis != null && dis.available() > 0) {
          e_id = dis.readUTF();
          title = dis.readUTF();
          content = dis.readUTF();
          picNo = dis.readUTF();
          picUrl = new PicData[dis.readInt()];
          int index = 0;
          // This is the same array as picUrl, which was just replaced.
          PicData[] items = EventDetailItem.this.picUrl;
          for(PicData item : items) {
            if(item == null) item = new PicData();
            item.loadData(dis);
            EventDetailItem.this.picUrl[index] = item;
            index++;
          }
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static final class PicData implements IDataCache, ITranslate {
    private int id;
    private String pic_title;
    private String url;

    public PicData() {
    }

    public PicData(int id, String pic_title, String url) {
      this.id = id;
      this.pic_title = pic_title;
      this.url = url;
    }

    /**
     * @return the id
     */
    public int getId() {
      return id;
    }

    /**
     * @param id
     * the id to set
     */
    public void setId(int id) {
      this.id = id;
    }

    /**
     * @return the pic_title
     */
    public String getPic_title() {
      return pic_title;
    }

    /**
     * @param pic_title
     * the pic_title to set
     */
    public void setPic_title(String pic_title) {
      this.pic_title = pic_title;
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
      return "PicData [id=" + id + ", pic_title=" + pic_title + ", url=" + url + "]";
    }

    /**
     * Only the title is translated; the url is kept as is.
     */
    @Override
    public void translate(Context context) {
      pic_title = TranslateUtils.translate(context, pic_title);
    }

    /**
     * Writes id as a 4-byte int, then the title and url; a null string is written as an empty one.
     */
    @Override
    public void saveData(DataOutputStream dos) {
      if(dos != null) {
        try {
          dos.writeInt(id);
          dos.writeUTF(pic_title != null ? pic_title : "");
          dos.writeUTF(url != null ? url : "");
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * On an empty stream, all three fields keep their previous values.
     */
    @Override
    public void loadData(DataInputStream dis) {
      try {
        if(dis != null && dis.available() > 0) {
          id = dis.readInt();
          pic_title = dis.readUTF();
          url = dis.readUTF();
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

}
