/*
 * Holds a response made of a reason text, an integer error code and a nested Result that wraps a
 * Data with conclusion and analysis strings, and moves it through translation and a binary cache.
 * translate, saveData and loadData each delegate downward, QQData to Result to Data. The stream
 * layout is therefore reason (UTF), error_code (int), then Data's conclusion and analysis (both
 * UTF). loadData must read in the same order that saveData wrote.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.util.TranslateUtils;

public class QQData implements IDataCache, ITranslate {

	private String reason;
	private Result result;
	private int error_code;

	public QQData(String reason, Result result, int error_code) {
		this.reason = reason;
		this.result = result;
		this.error_code = error_code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	@Override
	public String toString() {
		return "QQData [reason=" + reason + ", result=" + result
				+ ", error_code=" + error_code + "]";
	}

	/**
	 * Translation only touches the two Data strings; reason and error_code stay as received.
	 */
	@Override
	public void translate(Context context) {
		if (result != null) {
			result.translate(context);
		}
	}

	/**
	 * Writes nothing when dos is null. An IOException is printed and swallowed, so a partly
	 * written record may remain in the stream.
	 */
	@Override
	public void saveData(DataOutputStream dos) {
		try {
			if (dos != null) {
				dos.writeUTF(reason);
				dos.writeInt(error_code);
				// Result adds no bytes of its own; with a null result the record ends right after
				// error_code.
				if (result != null) {
					result.saveData(dos);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadData(DataInputStream dis) {
		try {
			// An exhausted stream leaves every field untouched instead of throwing.
			if (dis != null && dis.available() > 0) {
				reason = dis.readUTF();
				error_code = dis.readInt();
				// A fresh Result replaces any earlier one, and Result.loadData then fills its Data
				// from the remaining bytes.
				result = new Result();
				result.loadData(dis);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pass-through wrapper: translate, saveData and loadData forward to data when it is set.
	 */
	public static final class Result implements IDataCache, ITranslate {

		private Data data;

		public Result() {
		}

		public Result(Data data) {
			this.data = data;
		}

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}

		@Override
		public String toString() {
			return "Result [data=" + data + "]";
		}

		@Override
		public void translate(Context context) {
			if (data != null) {
				data.translate(context);
			}
		}

		@Override
		public void saveData(DataOutputStream dos) {
			if (dos != null) {
				if (data != null) {
					data.saveData(dos);
				}
			}
		}

		@Override
		public void loadData(DataInputStream dis) {
			try {
				if (dis != null && dis.available() > 0) {
					// An existing Data is reused, so repeated loads overwrite its fields in place.
					if (data == null) {
						data = new Data();
					}
					data.loadData(dis);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static final class Data implements IDataCache, ITranslate {

		private String conclusion;
		private String analysis;

		public Data() {
		}

		public Data(String conclusion, String analysis) {
			this.conclusion = conclusion;
			this.analysis = analysis;
		}

		public String getConclusion() {
			return conclusion;
		}

		public void setConclusion(String conclusion) {
			this.conclusion = conclusion;
		}

		public String getAnalysis() {
			return analysis;
		}

		public void setAnalysis(String analysis) {
			this.analysis = analysis;
		}

		@Override
		public String toString() {
			return "Data [conclusion=" + conclusion + ", analysis=" + analysis
					+ "]";
		}

		/**
		 * Both strings are replaced by what TranslateUtils returns for the given context.
		 */
		@Override
		public void translate(Context context) {
			conclusion = TranslateUtils.translate(context, conclusion);
			analysis = TranslateUtils.translate(context, analysis);
		}

		@Override
		public void saveData(DataOutputStream dos) {
			try {
				if (dos != null) {
					dos.writeUTF(conclusion);
					dos.writeUTF(analysis);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the two strings in the order saveData wrote them: conclusion, then analysis.
		 */
		@Override
		public void loadData(DataInputStream dis) {
			try {
				if (dis != null && dis.available() > 0) {
					conclusion = dis.readUTF();
					analysis = dis.readUTF();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
