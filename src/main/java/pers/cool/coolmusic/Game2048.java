/*
 * Runs a 4×4 game of 2048 inside an activity. onCreate builds sixteen tile TextViews into the grid
 * and wires up a swipe listener and a restart button. Each swipe calls move, which runs slide on
 * board, adds a tile only if something changed, and redraws through refresh. slide reads and
 * writes every row or column through cell, so one merging loop serves all four directions. board
 * and score are the shared state, and refresh derives the tiles, the score text and the game-over
 * notice from them.
 */
package pers.cool.coolmusic;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 2048小游戏：4×4棋盘，在棋盘上滑动移动方块，相同的两个方块合并成它们的和。
 * 规则（slide/move/canMove）不依赖界面，测试可以直接调用。
 */
public class Game2048 extends AppCompatActivity
{
	/**
	 * Direction codes read by cell; any value other than the first three is treated as DOWN.
	 */
	static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;
	static final String OVER_TEXT = "游戏结束，没有可以移动的方块了";

	/**
	 * board[row][col] holds tile values, with 0 for an empty cell.
	 */
	int[][] board = new int[4][4];
	int score;
	Random random = new Random();

	TextView t_score, t_over;
	Button bt_restart;
	GridLayout boardView;
	private TextView[][] tiles = new TextView[4][4];

	//方块背景色：下标是 log2(数值)，0 是空格，超过 2048 的都用最后一个
	private static final String[] TILE_COLORS = {
		"#CDC1B4", "#EEE4DA", "#EDE0C8", "#F2B179", "#F59563", "#F67C5F", "#F65E3B",
		"#EDCF72", "#EDCC61", "#EDC850", "#EDC53F", "#EDC22E", "#3C3A32"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game2048);
		t_score = (TextView) findViewById(R.id.game2048Score);
		t_over = (TextView) findViewById(R.id.game2048Over);
		bt_restart = (Button) findViewById(R.id.game2048Restart);
		boardView = (GridLayout) findViewById(R.id.game2048Board);

		//创建16个方块：边长按屏幕宽度算（减去两边16dp和棋盘4dp的内边距），最大70dp，字号随边长缩小
		float density = ScreenSizeUtils.getScreenDensity(this);
		int margin = (int) (4 * density);
		// Example: density 1.5 on a 480px-wide screen gives min(105, (480 - 60) / 4 - 12) =
		// min(105, 93) = 93px per tile.
		int size = Math.min((int) (70 * density), (int) ((ScreenSizeUtils.getScreenWidthpx(this) - 40 * density) / 4) - 2 * margin);
		for (int r = 0; r < 4; r++)
		{
			for (int c = 0; c < 4; c++)
			{
				TextView tv = new TextView(this);
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
				lp.width = size;
				lp.height = size;
				lp.setMargins(margin, margin, margin, margin);
				tv.setLayoutParams(lp);
				tv.setGravity(Gravity.CENTER);
				// Text size is 24 on a full 70dp tile and shrinks in proportion, e.g. 24 × 93 /
				// 105 ≈ 21.3 in the example above.
				tv.setTextSize(24f * size / (70 * density));
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				boardView.addView(tv);
				tiles[r][c] = tv;
			}
		}
		// A swipe shorter than 30dp along both axes is ignored.
		boardView.setOnTouchListener(new SwipeListener(30 * density));
		bt_restart.setOnClickListener(new RestartClickListener());
		newGame();
	}

	//重新开始：清空棋盘，分数归零，放两个方块
	void newGame()
	{
		board = new int[4][4];
		score = 0;
		addTile();
		addTile();
		refresh();
	}

	//滑动一次：移动合并，棋盘变了才新出一个方块，然后检查是否结束
	boolean move(int direction)
	{
		boolean changed = slide(direction);
		if (changed)
		{
			addTile();
		}
		// refresh runs even when nothing moved, so the game-over notice stays current.
		refresh();
		return changed;
	}

	//只做移动和合并（加分），不出新方块；棋盘有变化返回 true
	boolean slide(int direction)
	{
		boolean changed = false;
		for (int i = 0; i < 4; i++)
		{
			//按滑动方向取出一行（列），line[0] 是靠墙的那一格
			int[] line = new int[4];
			int n = 0;
			// canMerge tells whether line[n - 1] may still absorb an equal tile.
			boolean canMerge = false;
			for (int k = 0; k < 4; k++)
			{
				int v = get(direction, i, k);
				if (v == 0)
				{
					continue;
				}
				// Example moving LEFT on 2,2,4,0: the first 2 is kept, the second merges into 4
				// and clears canMerge, so the existing 4 is appended instead of merging. The
				// result is 4,4,0,0, and score rises by 4.
				if (canMerge && line[n - 1] == v)
				{
					//每个方块一次只合并一次
					line[n - 1] = v * 2;
					score += v * 2;
					canMerge = false;
				}
				else
				{
					line[n++] = v;
					canMerge = true;
				}
			}
			// line is zero past n, so comparing all four cells both writes the packed line and
			// clears the cells it vacated; changed becomes true only if some cell differs.
			for (int k = 0; k < 4; k++)
			{
				if (get(direction, i, k) != line[k])
				{
					changed = true;
					set(direction, i, k, line[k]);
				}
			}
		}
		return changed;
	}

	//还有空格或相邻相同的方块就还能动
	boolean canMove()
	{
		for (int r = 0; r < 4; r++)
		{
			for (int c = 0; c < 4; c++)
			{
				// Checking only the right and the lower neighbour covers every adjacent pair once.
				if (board[r][c] == 0
					|| (c < 3 && board[r][c] == board[r][c + 1])
					|| (r < 3 && board[r][c] == board[r + 1][c]))
				{
					return true;
				}
			}
		}
		return false;
	}

	//第 i 行（列）中离墙第 k 格的行号和列号
	private int[] cell(int direction, int i, int k)
	{
		// k counts from the wall the tiles slide toward: for RIGHT, k = 0 is column 3; for DOWN, k
		// = 0 is row 3.
		switch (direction)
		{
			case LEFT: return new int[]{i, k};
			case RIGHT: return new int[]{i, 3 - k};
			case UP: return new int[]{k, i};
			default: return new int[]{3 - k, i};
		}
	}

	private int get(int direction, int i, int k)
	{
		int[] p = cell(direction, i, k);
		return board[p[0]][p[1]];
	}

	private void set(int direction, int i, int k, int v)
	{
		int[] p = cell(direction, i, k);
		board[p[0]][p[1]] = v;
	}

	//在随机空格放一个 2（九成）或 4（一成）
	private void addTile()
	{
		List<int[]> empty = new ArrayList<int[]>();
		for (int r = 0; r < 4; r++)
		{
			for (int c = 0; c < 4; c++)
			{
				if (board[r][c] == 0)
				{
					empty.add(new int[]{r, c});
				}
			}
		}
		// On a full board no tile is added.
		if (empty.isEmpty())
		{
			return;
		}
		int[] p = empty.get(random.nextInt(empty.size()));
		// nextInt(10) is 0 one time in ten, which gives a 4.
		board[p[0]][p[1]] = random.nextInt(10) == 0 ? 4 : 2;
	}

	//把棋盘和分数画到界面上
	private void refresh()
	{
		for (int r = 0; r < 4; r++)
		{
			for (int c = 0; c < 4; c++)
			{
				int v = board[r][c];
				// log2(0) is 0, so empty cells take the first colour; 2048 maps to index 11, and
				// anything larger is clamped to the last entry.
				int bg = Color.parseColor(TILE_COLORS[Math.min(log2(v), TILE_COLORS.length - 1)]);
				TextView tv = tiles[r][c];
				tv.setText(v == 0 ? "" : String.valueOf(v));
				tv.setBackgroundColor(bg);
				//浅色方块用深色字，深色方块用浅色字
				tv.setTextColor(isLight(bg) ? Color.parseColor("#3C3A32") : Color.parseColor("#F9F6F2"));
			}
		}
		t_score.setText("分数: " + score);
		if (canMove())
		{
			t_over.setVisibility(View.GONE);
		}
		else
		{
			t_over.setText(OVER_TEXT);
			t_over.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts right shifts until v is at most 1, giving the floor of log base 2; 0 and 1 both give
	 * 0.
	 */
	private static int log2(int v)
	{
		int n = 0;
		while (v > 1)
		{
			v >>= 1;
			n++;
		}
		return n;
	}

	private static boolean isLight(int color)
	{
		// Weighted brightness of the background; a value above 130 counts as light.
		double y = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return y > 130;
	}

	/**
	 * 按下记住位置，抬起时看哪个方向移动得多，超过最小距离就走一步。
	 */
	class SwipeListener implements View.OnTouchListener
	{
		private final float minDistance;
		private float downX, downY;

		SwipeListener(float minDistance)
		{
			this.minDistance = minDistance;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float dx = event.getX() - downX;
					float dy = event.getY() - downY;
					// When |dx| equals |dy|, the swipe takes the vertical branch.
					if (Math.max(Math.abs(dx), Math.abs(dy)) >= minDistance)
					{
						if (Math.abs(dx) > Math.abs(dy))
						{
							move(dx > 0 ? RIGHT : LEFT);
						}
						else
						{
							move(dy > 0 ? DOWN : UP);
						}
					}
					break;
			}
			// Returning true for every event, including ACTION_DOWN, keeps this view receiving the
			// gesture so that ACTION_UP arrives.
			return true;
		}
	}

	class RestartClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			newGame();
		}
	}
}
