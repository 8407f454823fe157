/*
 * GridLayout that fills itself with six inflated post tiles on a 3x3 grid. Five small square tiles
 * run down the left column and along the top row, and one large square covers the lower-right
 * two-by-two block. Tiles are rebuilt on each size change or refresh call, posted to the view's
 * queue with the width captured at that moment. After attaching the tiles, the rebuild calls the
 * registered OnBindViewListener once per tile to fill its image and play icon.
 */
package com.misafen.hitbeans.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.misafen.hitbeans.R;

public class PicsBlockView extends GridLayout {

    public PicsBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicsBlockView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting defers the rebuild so that children are not added while the current layout pass
        // is still running.
        post(new Runnable() {

            @Override
            public void run() {
                addViews(w, h);
            }
        });
    }

    protected void addViews(int w, int h) {
        // Each rebuild discards the previous tiles, so repeated calls never accumulate children.
        removeAllViews();
        // Tiles are inflated with no parent, so their XML root layout params are ignored and the
        // GridLayout params below set every size.
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_post, null);
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_post, null);
        View view3 = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_post, null);
        View view4 = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_post, null);
        View view5 = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_post, null);
        View view6 = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_post, null);

        // Index 0 is the large tile (view6), followed by view1 to view5. So bindView position 0 is
        // always the big image, and positions 1 to 5 are the small tiles in the order they are
        // added below.
        RoundedImageView[] images = new RoundedImageView[]{
                (RoundedImageView) view6.findViewById(R.id.image),
                (RoundedImageView) view1.findViewById(R.id.image),
                (RoundedImageView) view2.findViewById(R.id.image),
                (RoundedImageView) view3.findViewById(R.id.image),
                (RoundedImageView) view4.findViewById(R.id.image),
                (RoundedImageView) view5.findViewById(R.id.image),};
        // Same order as images, so plays[i] is the play icon inside the same tile as images[i].
        View[] plays = new View[]{
                view6.findViewById(R.id.icon_btn_play),
                view1.findViewById(R.id.icon_btn_play),
                view2.findViewById(R.id.icon_btn_play),
                view3.findViewById(R.id.icon_btn_play),
                view4.findViewById(R.id.icon_btn_play),
                view5.findViewById(R.id.icon_btn_play)};
        for (RoundedImageView image : images) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Sizes come from the width alone and h is ignored; for example, w = 900 gives 300x300
        // small tiles and a 600x600 big tile.
        int smallW = w / 3;
        int smallH = smallW;

        int bigW = w * 2 / 3;
        int bigH = bigW;

        // Three rows by three columns; every tile below states its row and column explicitly.
        this.setRowCount(3);
        this.setColumnCount(3);
        this.setOrientation(GridLayout.VERTICAL);

        // 第一行第一列
        GridLayout.Spec mRowSpec = GridLayout.spec(0, 1);
        GridLayout.Spec mColumnSpec = GridLayout.spec(0, 1);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(mRowSpec, mColumnSpec);
        // The 5 px right and bottom margins leave gaps between neighbouring tiles.
        lp.setMargins(0, 0, 5, 5);
        lp.width = smallW;
        lp.height = smallH;
        this.addView(view1, lp);

        // 第二行第一列
        mRowSpec = GridLayout.spec(1, 1);
        mColumnSpec = GridLayout.spec(0, 1);
        GridLayout.LayoutParams lp1 = new GridLayout.LayoutParams(mRowSpec, mColumnSpec);
        lp1.setMargins(0, 0, 5, 5);
        lp1.width = smallW;
        lp1.height = smallH;
        this.addView(view2, lp1);

        // 第三行第一列
        mRowSpec = GridLayout.spec(2, 1);
        mColumnSpec = GridLayout.spec(0, 1);
        final GridLayout.LayoutParams lp2 = new GridLayout.LayoutParams(mRowSpec, mColumnSpec);
        lp2.setMargins(0, 0, 5, 5);
        lp2.width = smallW;
        lp2.height = smallH;
        this.addView(view3, lp2);

        // 第一行第二列
        mRowSpec = GridLayout.spec(0, 1);
        mColumnSpec = GridLayout.spec(1, 1);
        GridLayout.LayoutParams lp3 = new GridLayout.LayoutParams(mRowSpec, mColumnSpec);
        lp3.setMargins(0, 0, 5, 5);
        lp3.width = smallW;
        lp3.height = smallH;
        this.addView(view4, lp3);

        // 第一行第三列
        mRowSpec = GridLayout.spec(0, 1);
        mColumnSpec = GridLayout.spec(2, 1);
        GridLayout.LayoutParams lp4 = new GridLayout.LayoutParams(mRowSpec, mColumnSpec);
        // The top-right tile keeps a right margin but has no bottom margin, unlike the other small
        // tiles.
        lp4.setMargins(0, 0, 5, 0);
        lp4.width = smallW;
        lp4.height = smallH;
        this.addView(view5, lp4);

        // 右下大图区域
        mRowSpec = GridLayout.spec(1, 2);
        // Spans rows 1-2 and columns 1-2, the block left free by the five small tiles.
        mColumnSpec = GridLayout.spec(1, 2);
        GridLayout.LayoutParams lp5 = new GridLayout.LayoutParams(mRowSpec, mColumnSpec);
        lp5.setMargins(0, 0, 0, 0);
        lp5.width = bigW;
        lp5.height = bigH;
        this.addView(view6, lp5);

        // Without a listener, the tiles keep whatever the layout inflates. Binding runs only after
        // all six tiles are attached, in images array order.
        if (mBindViewListener != null) {
            for (int i = 0; i < images.length; i++) {
                mBindViewListener.bindView(i, images[i], plays[i]);
            }
        }
    }

    /**
     * Rebuilds at the current size. While the view has not been measured (width 0), nothing
     * happens, and the first onSizeChanged builds the tiles instead.
     */
    public void refresh() {
        final int w = getWidth();
        final int h = getHeight();
        if (w != 0) {
            post(new Runnable() {

                @Override
                public void run() {
                    addViews(w, h);
                }
            });
        }
    }

    /**
     * Called once per tile on every rebuild, with the tile's position, rounded image and play
     * icon.
     */
    public interface OnBindViewListener {
        public void bindView(int position, RoundedImageView image, View play);
    }

    /**
     * Read at the end of each rebuild, so a newly set listener only takes effect at the next size
     * change or refresh.
     */
    OnBindViewListener mBindViewListener;

    public void setOnBindViewListener(OnBindViewListener mBindViewListener) {
        this.mBindViewListener = mBindViewListener;
    }
}
