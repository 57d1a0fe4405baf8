/*
 * Holds one named record made of header strings, a real flag and an array of typed items, each
 * either a star rating or a titled text block. saveData and loadData write and read a fixed field
 * order through Data streams, and each item appends its own fields after the header, so the two
 * orders must stay in step. translate passes the display strings through TranslateUtils. toText
 * joins the heading, the date line and the non-empty items into newline-separated text.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import net.cybelia.star.R;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.TranslateUtils;

public class ConstellationData implements IDataCache, ITranslate, Serializable {
  private static final long serialVersionUID = 1L;

  public String mCnName = "";
  public String mEnName = "";
  public String mDataType = "";
  public String mDate = "";
  public String mDataSource = "";
  public boolean mReal = true;
  /**
   * Only items with mHasData set are written on save; loadData always rebuilds this as a 30-slot
   * array.
   */
  public ConstellationItem[] mItems;

  @Override
  public String toString() {
    return "ConstellationData [mCnName=" + mCnName + ", mEnName=" + mEnName + ", mDataType="
        + mDataType + ", mDate=" + mDate + ", mDataSource=" + mDataSource + ", mReal=" + mReal
        + ", mItems=" + Arrays.toString(mItems) + "]";
  }

  @Override
  public void saveData(DataOutputStream dos) {
    if(dos != null) {
      try {
        dos.writeUTF(mCnName);
        dos.writeUTF(mEnName);
        dos.writeUTF(mDataType);
        dos.writeUTF(mDate);
        dos.writeUTF(mDataSource);
        dos.writeBoolean(mReal);
        if(mItems != null) {
          for(ConstellationItem item : mItems) {
            // No item count is written and items without data are skipped, so on disk only the
            // data-bearing items follow the header, packed with no gaps.
            if(item != null && item.mHasData) item.saveData(dos);
          }
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads the header in save order, then fills all 30 slots in turn. Each item reads only while
   * bytes remain, so once the stream is spent the later slots are empty items with mHasData false.
   * For example, three saved items give slots 0 to 2 with data and slots 3 to 29 empty.
   */
  @Override
  public void loadData(DataInputStream dis) {
    try {
      if(dis != null && dis.available() > 0) {
        mCnName = dis.readUTF();
        mEnName = dis.readUTF();
        mDataType = dis.readUTF();
        mDate = dis.readUTF();
        mDataSource = dis.readUTF();
        mReal = dis.readBoolean();
        mItems = new ConstellationItem[30];
        int index = 0;
        ConstellationItem[] items = mItems;
        for(ConstellationItem item : items) {
          // Slots of a fresh array are all null, so every slot gets a new item here.
          if(item == null) item = new ConstellationItem();
          item.loadData(dis);
          mItems[index] = item;
          index++;
        }
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Translates the two names, the data type, the date and each item; mDataSource and mReal are
   * left as they are.
   */
  @Override
  public void translate(Context context) {
    mCnName = TranslateUtils.translate(context, mCnName);
    mEnName = TranslateUtils.translate(context, mEnName);
    mDataType = TranslateUtils.translate(context, mDataType);
    mDate = TranslateUtils.translate(context, mDate);
    if(mItems != null) {
      for(ConstellationItem item : mItems) {
        if(item != null) item.translate(context);
      }
    }
  }

  /**
   * True when no item has mHasData. This covers a null or empty array and the empty slots that
   * loadData leaves past the end of the stream.
   */
  public boolean isEmpty() {
    if(mItems != null && mItems.length > 0) {
      for(ConstellationItem item : mItems) {
        if(item != null && item.mHasData) return false;
      }
    }
    return true;
  }

  /**
   * Returns {heading, body}: result[0] is the formatted name, or null when the name is empty.
   * result[1] repeats the heading, then the date line and each shown item, one per line, or is an
   * empty string when mItems is null.
   */
  public String[] toText(Context context) {
    ConstellationItem[] items = mItems;
    String date = mDate;
    String name = mCnName;
    String heading = null;
    String[] result = new String[2];
    StringBuffer sb = new StringBuffer();
    if(items != null) {
      String solid = context.getString(R.string.star_solid);
      String hollow = context.getString(R.string.star_hollow);
      // hasPrevious tracks whether sb already holds text, so a newline goes only between parts and
      // never before the first.
      boolean hasPrevious = false;
      boolean hasCurrent = false;
      if(!TextUtils.isEmpty(name)) {
        heading = context.getString(R.string.horoscope_format, name);
        result[0] = heading;
        sb.append(heading);
        hasPrevious = true;
      }
      if(!TextUtils.isEmpty(date)) {
        String dateLine = context.getString(R.string.constellation_date) + date;
        if(hasPrevious) {
          sb.append("\n");
        }
        sb.append(dateLine);
        hasPrevious = true;
      }
      for(ConstellationItem item : items) {
        if(item != null) {
          String content = null;
          if(item.mType == ConstellationData.ConstellationItem.TYPE_RATING) {
            content = item.mTitle + NormalUtils.getRank(solid, hollow, item.mRank);
            // A rating shows only with a non-empty title and a non-zero rank; getRank builds its
            // text from the solid and hollow symbols.
            hasCurrent = !TextUtils.isEmpty(content) && !TextUtils.isEmpty(item.mTitle) && item.mRank != 0;
          } else if(item.mType == ConstellationData.ConstellationItem.TYPE_HORIZONTAL) {
            String detail = item.mValue;
            if(detail != null) {
              // Runs of newlines collapse to one and a single trailing newline is dropped, so
              // "a\n\n\nb\n" becomes "a\nb".
              detail = detail.replaceAll("\n+", "\n");
              if(detail.endsWith("\n")) detail = detail.substring(0, detail.lastIndexOf("\n"));
            }
            // Horizontal items put the title and the text on one line and show only when both are
            // non-empty.
            content = item.mTitle + detail;
            hasCurrent = !TextUtils.isEmpty(item.mTitle) && !TextUtils.isEmpty(detail);
          } else if(item.mType == ConstellationData.ConstellationItem.TYPE_VERTICAL) {
            String detail = item.mValue;
            if(detail != null) {
              detail = detail.replaceAll("\n+", "\n");
              if(detail.endsWith("\n")) detail = detail.substring(0, detail.lastIndexOf("\n"));
            }
            content = item.mTitle + "\n" + detail;
            hasCurrent = !TextUtils.isEmpty(item.mTitle) && !TextUtils.isEmpty(detail);
          } else {
            // Any other type sets hasCurrent but leaves content null, so nothing is appended for
            // it.
            hasCurrent = true;
          }
          if(hasCurrent && !TextUtils.isEmpty(content)) {
            if(hasPrevious) {
              sb.append("\n");
            }
            sb.append(content);
            hasPrevious = true;
          }
        }
      }
    }
    result[1] = sb.toString();
    return result;
  }

  /**
   * One entry of the record; mType, one of the three TYPE_ constants, picks how toText lays it
   * out.
   */
  public static final class ConstellationItem implements IDataCache, ITranslate, Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_RATING     = 0;
    public static final int TYPE_VERTICAL   = 1;
    public static final int TYPE_HORIZONTAL = 2;

    public String mTitle = "";
    public int mRank;
    public String mValue = "";
    public int mType;
    /**
     * saveData does not store this flag; loadData sets it to true after reading the fields, and
     * the owning record skips items where it is false.
     */
    public boolean mHasData = false;

    public ConstellationItem() {
    }

    public ConstellationItem(String title, int rank, String value, int type, boolean hasData) {
      this.mTitle = title;
      this.mRank = rank;
      this.mValue = value;
      this.mType = type;
      this.mHasData = hasData;
    }

    @Override
    public String toString() {
      return "ConstellationItem [mTitle=" + mTitle + ", mRank=" + mRank + ", mValue=" + mValue + ", mType=" + mType
          + ", mHasData=" + mHasData + "]";
    }

    @Override
    public void saveData(DataOutputStream dos) {
      if(dos != null) {
        try {
          dos.writeUTF(mTitle);
          dos.writeInt(mRank);
          dos.writeUTF(mValue);
          dos.writeInt(mType);
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void loadData(DataInputStream dis) {
      try {
        // When no bytes remain, the item keeps its defaults and mHasData stays false.
        if(dis != null && dis.available() > 0) {
          mTitle = dis.readUTF();
          mRank = dis.readInt();
          mValue = dis.readUTF();
          mType = dis.readInt();
          mHasData = true;
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void translate(Context context) {
      mTitle = TranslateUtils.translate(context, mTitle);
      mValue = TranslateUtils.translate(context, mValue);
    }
  }

}
