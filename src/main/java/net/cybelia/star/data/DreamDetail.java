package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.cybelia.star.util.TranslateUtils;

/**
 * Response holder of one dream explanation (reason, result, error_code), cacheable as a stream and
 * translatable in place. Same shape as {@link DreamList}, with a single result.
 */
public class DreamDetail implements IDataCache, ITranslate {
	private String reason;
	private DreamResult result;
	private int error_code;

	public DreamDetail() {
	}

	public DreamResult getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "DreamDetail [reason=" + reason + ", result=" + result + ", error_code=" + error_code + "]";
	}

	@Override
	public void translate(Context context) {
		if(result != null) result.translate(context);
	}

	/**
	 * Writes reason, error_code, a flag for the result, then the result.
	 */
	@Override
	public void saveData(DataOutputStream dos) {
		if(dos != null) {
			try {
				dos.writeUTF(reason != null ? reason : "");
				dos.writeInt(error_code);
				dos.writeBoolean(result != null);
				if(result != null) result.saveData(dos);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream dis) {
		try {
			if(dis != null && dis.available() > 0) {
				reason = dis.readUTF();
				error_code = dis.readInt();
				if(dis.readBoolean()) {
					result = new DreamResult();
					result.loadData(dis);
				} else {
					result = null;
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public static final class DreamResult implements IDataCache, ITranslate {
		private String id;
		private String title;
		private String des;
		private String[] list;

		public DreamResult() {
		}

		public String getTitle() {
			return title;
		}

		/**
		 * @return the explanation paragraphs
		 */
		public String[] getList() {
			return list;
		}

		@Override
		public String toString() {
			return "DreamResult [id=" + id + ", title=" + title + ", des=" + des + ", list=" + Arrays.toString(list) + "]";
		}

		@Override
		public void translate(Context context) {
			title = TranslateUtils.translate(context, title);
			des = TranslateUtils.translate(context, des);
			if(list != null) {
				for(int i = 0; i < list.length; i++) {
					list[i] = TranslateUtils.translate(context, list[i]);
				}
			}
		}

		/**
		 * Null strings are written as "". The list is written as its length followed by its items.
		 */
		@Override
		public void saveData(DataOutputStream dos) {
			if(dos != null) {
				try {
					dos.writeUTF(id != null ? id : "");
					dos.writeUTF(title != null ? title : "");
					dos.writeUTF(des != null ? des : "");
					int size = list != null ? list.length : 0;
					dos.writeInt(size);
					for(int i = 0; i < size; i++) {
						dos.writeUTF(list[i] != null ? list[i] : "");
					}
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void loadData(DataInputStream dis) {
			try {
				if(dis != null && dis.available() > 0) {
					id = dis.readUTF();
					title = dis.readUTF();
					des = dis.readUTF();
					int size = dis.readInt();
					list = new String[size];
					for(int i = 0; i < size; i++) {
						list[i] = dis.readUTF();
					}
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
}
