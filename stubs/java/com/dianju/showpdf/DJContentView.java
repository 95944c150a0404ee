// Stand-in of com.dianju.showpdf.DJContentView (PDF signing/rendering view): keeps the opened PDF's bytes, a page count
// taken from its page objects, the current page, the pen, the mode and the strokes ("nodes") drawn by hand. It does not
// render PDF content (each page shows as a white sheet with its strokes) and saveFile does not burn the strokes into
// the PDF: it writes back the bytes that were opened.
package com.dianju.showpdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class DJContentView extends View {

	private static final int ACTION_BROWSE = 0;
	private static final int ACTION_ERASE = 3;
	private static final int ACTION_WRITE = 4;
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

	/** One hand-drawn stroke on a page; points as x0,y0,x1,y1,... in view pixels. */
	private static class Node {
		int page;
		int width;
		int color;
		List<Float> points = new ArrayList<Float>();
	}

	private byte[] pdfBytes;
	private int pageCount;
	private int currPage;
	private int penWidth = 6;
	private int penColor = 250;
	private int currAction = ACTION_BROWSE;
	private final List<Node> nodes = new ArrayList<Node>();
	private Node current;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DJContentView(Context context, String pdfPath) {
		super(context);
		try {
			File file = new File(pdfPath);
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				int n;
				while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
					off += n;
				}
			} finally {
				in.close();
			}
			pdfBytes = data;
			Matcher m = PAGE.matcher(new String(data, "ISO-8859-1"));
			while (m.find()) {
				pageCount++;
			}
			pageCount = Math.max(1, pageCount);
		} catch (IOException e) {
			pdfBytes = null;
			pageCount = 0;
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getCurrPage() {
		return currPage;
	}

	/** Moves by delta pages, kept inside the document. */
	public void changePage(int delta) {
		int page = Math.max(0, Math.min(pageCount - 1, currPage + delta));
		if (page != currPage) {
			currPage = page;
			invalidate();
		}
	}

	/** color is 0x00BBGGRR (red in the low byte). */
	public void setPenProp(int width, int color) {
		penWidth = width;
		penColor = color;
	}

	/** 0 browse, 3 erase, 4 handwrite. */
	public void setCurrAction(int action) {
		currAction = action;
		current = null;
	}

	public void undoAll(boolean flag) {
		nodes.clear();
		current = null;
		invalidate();
	}

	/** The strokes as "page,width,color,x y x y ...;" per stroke (digits and separators only, safe inside XML). */
	public String getNodes() {
		StringBuilder sb = new StringBuilder();
		for (Node node : nodes) {
			sb.append(node.page).append(',').append(node.width).append(',').append(node.color).append(',');
			for (int i = 0; i < node.points.size(); i++) {
				if (i > 0) {
					sb.append(' ');
				}
				sb.append(Math.round(node.points.get(i)));
			}
			sb.append(';');
		}
		return sb.toString();
	}

	/** Writes the opened PDF's bytes to path; 1 on success, 0 on failure. */
	public int saveFile(String path) {
		if (pdfBytes == null) {
			return 0;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(pdfBytes);
			} finally {
				out.close();
			}
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	public void disposeResource() {
		pdfBytes = null;
		current = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currAction != ACTION_WRITE && currAction != ACTION_ERASE) {
			return super.onTouchEvent(event);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		float x = event.getX();
		float y = event.getY();
		if (currAction == ACTION_ERASE) {
			eraseAt(x, y);
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new Node();
			current.page = currPage;
			current.width = penWidth;
			current.color = penColor;
			nodes.add(current);
			current.points.add(x);
			current.points.add(y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.points.add(x);
				current.points.add(y);
			}
			break;
		default:
			current = null;
			break;
		}
		invalidate();
		return true;
	}

	/** Removes the strokes of the current page that pass within 20 pixels of (x, y). */
	private void eraseAt(float x, float y) {
		boolean removed = false;
		for (int i = nodes.size() - 1; i >= 0; i--) {
			Node node = nodes.get(i);
			if (node.page != currPage) {
				continue;
			}
			for (int p = 0; p + 1 < node.points.size(); p += 2) {
				float dx = node.points.get(p) - x;
				float dy = node.points.get(p + 1) - y;
				if (dx * dx + dy * dy <= 400) {
					nodes.remove(i);
					removed = true;
					break;
				}
			}
		}
		if (removed) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (Node node : nodes) {
			if (node.page != currPage || node.points.size() < 2) {
				continue;
			}
			Path path = new Path();
			path.moveTo(node.points.get(0), node.points.get(1));
			for (int p = 2; p + 1 < node.points.size(); p += 2) {
				path.lineTo(node.points.get(p), node.points.get(p + 1));
			}
			if (node.points.size() == 2) {
				path.lineTo(node.points.get(0) + 0.1f, node.points.get(1));
			}
			int c = node.color;
			paint.setColor(Color.rgb(c & 0xff, (c >> 8) & 0xff, (c >> 16) & 0xff));
			paint.setStrokeWidth(node.width);
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setTextSize(24);
		canvas.drawText((currPage + 1) + "/" + pageCount, 12, getHeight() - 12, paint);
	}
}
