/*
 * Wraps a native document library in which one instance tracks a single open document through
 * objID, its page count and the current page size, and the Java helpers pass objID into the native
 * calls. Opening another document first saves the one already open. In mode 1, sealing stamps
 * through native code, signs the document digest in Java with a PKCS#12 key store, writes the
 * signature two bytes per byte at the offset the native side reports, and reopens the result.
 */
package dallaVex;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class DallaVexUtil {

	private static String dllname = "AutoDallaVexUtil";

	static {
		// Loaded once when the class initializes; a missing library surfaces as
		// UnsatisfiedLinkError on first use of the class.
		System.loadLibrary(dllname);
	}

	/**
	 * Handle of the open document; 0 means none is open, which the open methods check before
	 * saving.
	 */
	public int objID = 0;
	public int numPages = 0;

	public float pageWidth = 0;
	public float pageHeight = 0;

	public DallaVexUtil() {

	}

	// ////////// Function ////////////

	// Util
	public native int verifyLic(String licPath, String key);

	public native int openObj(String fullname, int filetype);

	private native int openData(byte[] data);

	public native byte[] getData(int objID);

	public native int openTempObj(String fullname);

	public native int openTempData(byte[] data);

	public native int saveFile(int objID, String fullname);

	// Property
	public native int gotoPage(int objID, int pageNum);

	public native int getPageCount(int objID);

	public native float getPageWidth(int objID);

	public native float getPageHeight(int objID);

	public native int setPenProp(int objID, int width, int color);

	// Mark
	public native int[] drawPen(int objID, int pageNo, float x, float y,
			int penAction);

	// Page Operation
	public native int undo(int objID);

	public native int undoAll(int objID);

	public native int insertPage(int objID, int width, int height, int pageNo);

	// Security Check
	public native int login(int objID, String pwd, int loginType, String user);

	public native int setValue(int objID, String key, String value);

	public native String findText(int objID, String searchStr, int startPageNo,
			int searchType, int akaType, int escapeWord);

	public native int drawDraftPage(int objID);

	// Seal
	public native int setSealMode(int objID, int sealMode);

	private native int addSeal(int objID, String pagesData, String pfxPath,
			String MemoryKey);

	// Attach Pdf and Bitmap
	public native int attachPageBmp(Bitmap bitmap, int pageNo);

	public native int detachPageBmp(Bitmap bitmap, int pageNo);

	// Copy and Paste
	public native String copyNodes(int objID);

	public native int pasteNodes(int objID, String nodesInfo);

	public native int pasteNodesEx(int objID, String nodesInfo, int pageIntervalNum, int xInterval, int yInterval, int nodesPerPage, int downLeft);

	// Support Android Raw Pdf Data
	public native int setAndroidPageInfo(int objID, float width, float height, int dpi, int pageIntervalHeight, int downLeft, int nodesPerPage);

	public native int drawAndroidPage(int objID);

	public void gotoPageNew(int pageno) {
		// Clamps into 0..numPages-1, e.g. numPages 5 and pageno 9 become 4; with numPages 0 a
		// non-negative request becomes -1.
		if (pageno > (numPages - 1)) {
			pageno = numPages - 1;
		} else if (pageno < 0) {
			pageno = 0;
		}
		gotoPage(objID, pageno);
		// Page size is re-read after each jump so pageWidth and pageHeight describe the current
		// page.
		pageWidth = getPageWidth(objID);
		pageHeight = getPageHeight(objID);
	}

	public int setPenProp(int width, int color) {
		int penres = setPenProp(objID, width, color);
		return penres;
	}

	public int openFile(String filepathname) {
		// Saves the document already open, with an empty target name, before the handle is
		// replaced.
		if (objID != 0) {
			saveFile(objID, "");
		}
		objID = openObj(filepathname, 1);
		numPages = getPageCount(objID);
		return objID;
	}

	public int openFile(String filepathname, int filetype) {
		if (objID != 0) {
			saveFile(objID, "");
		}
		objID = openObj(filepathname, filetype);
		numPages = getPageCount(objID);
		return objID;
	}

	public int openTempFile(String filepathname) {
		if (objID != 0) {
			saveFile(objID, "");
		}
		objID = openTempObj(filepathname);
		numPages = getPageCount(objID);
		return objID;
	}

	public int openFile() {
		if (objID != 0) {
			saveFile(objID, "");
		}
		objID = openObj("", 1);
		// A new blank document is taken to have one page instead of querying the native side.
		numPages = 1;
		return objID;
	}

	public int openFile(byte[] data) {
		if (objID != 0) {
			saveFile(objID, "");
		}
		objID = openData(data);
		numPages = getPageCount(objID);
		return objID;
	}

	public int insertEmptyPage(int width,int height,int pageno){
		return insertPage(objID, width, height, pageno);
	}
	
	public boolean addSealNew(int pageno, int x, int y, String sealpath,
			String pfxpath, String pwd, String stampID, int sealmode) {
		// Packs page, x, a fixed 8, y and the image path, e.g. page 0, x 100, y 200 and path
		// "/s.png" give "0,100,8,200,/s.png".
		String data = String.format("%d,%d,8,%d,%s", pageno, x, y, sealpath);
		setSealMode(objID, sealmode);
		if (sealmode == 1) {
			System.out.println("sealMode:" + sealmode);
			// Mode 1 first stamps with no certificate, then signs in Java; any failure in this
			// branch other than an exception falls through to the certificate path below.
			int ret = addSeal(objID, data, "", "AUTO_ADD_SEAL_FROM_PATH");
			System.out.println("ret:" + ret);
			if (ret==1) {
				try {
					byte[] pdfbs = getData(objID);
					System.out.println("pdfbs" + pdfbs.length);
					byte[] data2 = getSignSHAData(objID);
					System.out.println("data" + data2.length);
					int pos = getSignPos(objID);
					System.out.println("pos" + pos);
					KeyStore ks = getKeyStore(pfxpath, pwd);
					byte[] signedData = CertUtil.signP7Bytes(data2, ks, pwd);
					byte[] savebs = chgBs(pdfbs, pos, signedData);
					// Reopening saves the current handle first and replaces objID with the handle
					// of the signed bytes.
					int objIDNew = openFile(savebs);
					System.out.println("盖章后重打开后的ID：" + objIDNew);
					if (objIDNew > 0) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		// Falls back to sealing with the pfx certificate path
		String pfx;
		// A password is appended to the path, e.g. "a.pfx" and "123" give "a.pfx;PWD:=123".
		if (pwd.equals("")) {
			pfx = pfxpath;
		} else {
			pfx = pfxpath + ";PWD:=" + pwd;
		}
		System.out.println("pfx:" + pfx);
		int ret;
		// Mode 2 tags the request with the stamp ID; every other mode uses the ANDROID_ prefix.
		if (sealmode == 2) {
			ret = addSeal(objID, data, pfx, "AUTO_ADD_SEAL_FROM_PATH:"
					+ stampID);
		} else {
			ret = addSeal(objID, data, pfx, "ANDROID_" + stampID);
		}

		return ret == 1;

	}

	public native int getSignPos(int objID);

	public native byte[] getSignSHAData(int objID);

	/**
	 * Loads a PKCS#12 file and closes the stream even when loading fails; any of the listed
	 * failures is printed and yields null.
	 */
	private static KeyStore getKeyStore(String pfxPath, String psd) {
		KeyStore ks;
		try {
			ks = KeyStore.getInstance("pkcs12");
			InputStream fis;
			fis = new FileInputStream(pfxPath);
			try {
				ks.load(fis, psd.toCharArray());
			} finally {
				fis.close();
			}
			return ks;
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		return null;

	}

	/* 转成 16进制 ，再转成 byte */
	private byte toByte(int flag) throws Exception {

		switch (flag) {
		case 0:
			return 0x30;
		case 1:
			return 0x31;
		case 2:
			return 0x32;
		case 3:
			return 0x33;
		case 4:
			return 0x34;
		case 5:
			return 0x35;
		case 6:
			return 0x36;
		case 7:
			return 0x37;
		case 8:
			return 0x38;
		case 9:
			return 0x39;
		case 10:
			return 0x61;
		case 11:
			return 0x62;
		case 12:
			return 0x63;
		case 13:
			return 0x64;
		case 14:
			return 0x65;
		case 15:
			return 0x66;
		default:
			// Values outside 0..15 map to the same byte as 15.
			return 0x66;

		}

	}

	/* 每个字节 转 2个字节 */
	private byte[] bt2bt(byte bt) throws Exception {
		byte[] rb = new byte[2];
		int l = 15;
		int h = 240;
		// Splits the byte into its high and low four bits; the masks keep both in 0..15 even for
		// negative bytes, e.g. -91 gives 10 and 5.
		int i1 = (bt & h) >> 4;
		int i2 = (bt & l);

		rb[0] = toByte(i1);
		rb[1] = toByte(i2);
		return rb;

	}

	/* 覆盖签名数据 */
	private byte[] chgBs(byte[] pdfbs, int pos, byte[] singedData) {
		// Each signature byte becomes two output bytes, so the write spans twice the signature
		// length starting at pos.
		byte[] insertBs = new byte[singedData.length * 2];
		try {
			for (int i = 0; i < singedData.length; i++) {
				byte[] temp = bt2bt(singedData[i]);
				insertBs[i * 2] = temp[0];
				insertBs[i * 2 + 1] = temp[1];
			}

			int len = insertBs.length;
			// Overwrites pdfbs in place and returns the same array; an index past its end is
			// caught below, leaving the bytes already written.
			for (int i = pos; i < (pos + len); i++) {
				pdfbs[i] = insertBs[i - pos];
			}

			return pdfbs;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pdfbs;
	}

}
