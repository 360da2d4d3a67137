/*
 * Draws a 3x3 grid of circles and lets a finger join them into an ordered pattern of distinct
 * cells. Touch handling adds cells to mPattern from every sampled point and reports to an
 * OnPatternListener with copies of the list. onDraw renders the joined path, a trailing line to
 * the finger while drawing, and filled centers for selected cells. The display mode only turns the
 * color red for Wrong. clearPattern resets the mode, and each new touch calls clearPattern.
 * Positions scale with width and height separately, so a non-square view gives a stretched grid.
 */
package com.renroren.jrh.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码绘制控件
 */
public class LockPatternView extends View {

    /**
     * One point of the 3x3 grid; instances are shared, so they can be compared with ==.
     */
    public static class Cell {
        /**
         * All nine cells are built once and handed out by of(). Each row and column therefore has
         * exactly one instance, so contains() and == work by identity.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0 to 2. Other values throw ArrayIndexOutOfBoundsException
         * from the array lookup.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_NORMAL = Color.rgb(0x3A, 0x8B, 0xE8);
    private static final int COLOR_WRONG = Color.RED;
    private static final int COLOR_IDLE = Color.GRAY;

    /**
     * The pattern in draw order. addCellAt never adds a cell twice, so the list holds at most nine
     * entries.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private OnPatternListener mOnPatternListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mEnableHapticFeedback = true;
    private boolean mPatternInProgress = false;
    /**
     * The last touch position, drawn only as the trailing line while a pattern is in progress. It
     * is -1 until the first handled touch.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * density);
        mFillPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Also resets the display mode to Correct, so a wrong pattern's red does not carry into the
     * next drawing.
     */
    public void clearPattern() {
        mPattern.clear();
        mPatternInProgress = false;
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    private float centerX(int column) {
        // Each center sits in the middle of its third. For example, on a 300-pixel-wide view,
        // columns 0, 1 and 2 give x = 50, 150 and 250.
        return (column + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3f;
    }

    /** Returns the cell within a third of the cell size of (x, y), or null. */
    private Cell hitCell(float x, float y) {
        // The hit area is an ellipse whose radii are one ninth of the width and height. For
        // example, on a 300x300 view the radius is 33.3. A touch at (100, 50) is 50 away from both
        // the column 0 and column 1 centers, so it hits nothing.
        float radiusX = getWidth() / 9f;
        float radiusY = getHeight() / 9f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = (x - centerX(c)) / radiusX;
                float dy = (y - centerY(r)) / radiusY;
                if (dx * dx + dy * dy <= 1f) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        // Points between circles and cells already in the pattern are ignored. This keeps cells
        // distinct and lets the finger pass back over a selected cell.
        if (cell == null || mPattern.contains(cell)) {
            return;
        }
        mPattern.add(cell);
        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mOnPatternListener != null) {
            // Listeners get a fresh copy, so they may keep or change it without affecting
            // mPattern.
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture wipes the previous pattern and any Wrong mode before the first
                // cell is tested.
                clearPattern();
                mPatternInProgress = true;
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternStart();
                }
                addCellAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into one move event are tested too, so a fast swipe does not skip
                // a cell crossed between reported positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPatternInProgress = false;
                if (mOnPatternListener != null) {
                    // Lifting without having hit any circle reports a clear, not an empty pattern,
                    // so onPatternDetected always gets at least one cell.
                    if (mPattern.isEmpty()) {
                        mOnPatternListener.onPatternCleared();
                    } else {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                break;
            default:
                // Other actions, such as events from extra pointers, are consumed without storing
                // the position or redrawing.
                return true;
        }
        // The position is stored after every handled action, including up and cancel, but it is
        // drawn only while mPatternInProgress is true.
        mInProgressX = x;
        mInProgressY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_NORMAL;
        // The radius uses one ninth of the shorter side, so circles stay round on a non-square
        // view. For example, 300x600 gives 33.3.
        float radius = Math.min(getWidth(), getHeight()) / 9f;

        // rewind() empties the path but keeps its storage, and the path is rebuilt on every draw.
        mPath.rewind();
        for (int i = 0; i < mPattern.size(); i++) {
            Cell cell = mPattern.get(i);
            float cx = centerX(cell.getColumn());
            float cy = centerY(cell.getRow());
            if (i == 0) {
                mPath.moveTo(cx, cy);
            } else {
                mPath.lineTo(cx, cy);
            }
        }
        // Extends the path from the last cell to the finger. After ACTION_UP this stops, leaving
        // only the joined cells.
        if (mPatternInProgress && !mPattern.isEmpty()) {
            mPath.lineTo(mInProgressX, mInProgressY);
        }
        mLinePaint.setColor(color);
        canvas.drawPath(mPath, mLinePaint);

        mFillPaint.setColor(color);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                Cell cell = Cell.of(r, c);
                // Selected cells take the pattern color and a filled center one third of the
                // radius. All other cells stay gray.
                boolean selected = mPattern.contains(cell);
                mCirclePaint.setColor(selected ? color : COLOR_IDLE);
                canvas.drawCircle(centerX(c), centerY(r), radius, mCirclePaint);
                if (selected) {
                    canvas.drawCircle(centerX(c), centerY(r), radius / 3f, mFillPaint);
                }
            }
        }
    }
}
