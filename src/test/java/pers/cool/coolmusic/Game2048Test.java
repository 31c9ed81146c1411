/*
 * Checks the 2048 activity's board rules, its score and game-over views, and its touch and launch
 * wiring under Robolectric. setUp builds a fresh activity for every test. Each test then
 * overwrites the activity's board array directly, calls slide or move, and reads the board, score
 * and views back. slid copies the start rows so one layout can be slid in several directions, and
 * tileCount counts occupied cells to detect a spawned tile. The last test reaches the game through
 * the main carousel and plays it with a synthetic swipe.
 */
package pers.cool.coolmusic;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Game2048Test
{
	private Game2048 a;

	@Before
	public void setUp()
	{
		a = Robolectric.buildActivity(Game2048.class).setup().get();
	}

	/**
	 * Clones each start row into a new board before sliding, so the caller's array is never
	 * changed and the same layout can be reused for the next direction; the result is the
	 * activity's own board after slide.
	 */
	private int[][] slid(int[][] start, int dir)
	{
		a.board = new int[4][];
		for (int r = 0; r < 4; r++) a.board[r] = start[r].clone();
		a.slide(dir);
		return a.board;
	}

	private int tileCount()
	{
		int n = 0;
		// Counts nonzero cells; the tests expect this count to grow by one after a move that
		// changed the board and to stay the same otherwise.
		for (int[] row : a.board) for (int v : row) if (v != 0) n++;
		return n;
	}

	@Test
	public void slidesAndMergesInEachDirection()
	{
		int[][] s = {{2, 0, 2, 4}, {0, 0, 0, 4}, {2, 0, 0, 0}, {2, 0, 0, 8}};
		// For LEFT on row {2,0,2,4}, the two 2s close the gap and merge into 4, and the existing 4
		// slides next to it, giving {4,4,0,0}; row {2,0,0,8} only shifts to {2,8,0,0}.
		assertArrayEquals(new int[][]{{4, 4, 0, 0}, {4, 0, 0, 0}, {2, 0, 0, 0}, {2, 8, 0, 0}}, slid(s, Game2048.LEFT));
		assertArrayEquals(new int[][]{{0, 0, 4, 4}, {0, 0, 0, 4}, {0, 0, 0, 2}, {0, 0, 2, 8}}, slid(s, Game2048.RIGHT));
		// UP works on columns: column 0 is {2,0,2,2}, the top pair merges into 4 and the third 2
		// moves up alone, giving {4,2,0,0}.
		assertArrayEquals(new int[][]{{4, 0, 2, 8}, {2, 0, 0, 8}, {0, 0, 0, 0}, {0, 0, 0, 0}}, slid(s, Game2048.UP));
		assertArrayEquals(new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {2, 0, 0, 8}, {4, 0, 2, 8}}, slid(s, Game2048.DOWN));
	}

	@Test
	public void eachTileMergesOnceAMove()
	{
		// A tile made by a merge must not merge again in the same move: {2,2,2,2} gives {4,4,0,0}
		// rather than 8, and {2,2,4,0} gives {4,4,0,0} rather than {8,0,0,0}.
		int[][] b = slid(new int[][]{{2, 2, 2, 2}, {2, 2, 4, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, Game2048.LEFT);
		assertArrayEquals(new int[]{4, 4, 0, 0}, b[0]);
		assertArrayEquals(new int[]{4, 4, 0, 0}, b[1]);
	}

	@Test
	public void newTileOnlyAfterAChange()
	{
		a.board = new int[][]{{2, 0, 0, 0}, {4, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
		// Both tiles already sit in column 0, so LEFT changes nothing, move returns false and no
		// tile is added; RIGHT moves them and adds exactly one.
		assertFalse(a.move(Game2048.LEFT));
		assertEquals(2, tileCount());
		assertTrue(a.move(Game2048.RIGHT));
		assertEquals(3, tileCount());
	}

	@Test
	public void scoreAddsMergedValues()
	{
		a.score = 0;
		a.board = new int[][]{{2, 2, 4, 4}, {8, 8, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
		a.move(Game2048.LEFT);
		// The merges 2+2, 4+4 and 8+8 produce 4, 8 and 16, so score becomes their sum, 28, and the
		// score label must show the same value.
		assertEquals(4 + 8 + 16, a.score);
		assertEquals("分数: 28", a.t_score.getText().toString());
	}

	@Test
	public void fullBoardWithoutPairsIsGameOver()
	{
		// A checkerboard of 2s and 4s has no empty cell and no equal neighbours, so no direction
		// can change it, move returns false and the game-over label appears.
		a.board = new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}};
		assertFalse(a.move(Game2048.UP));
		assertFalse(a.canMove());
		assertEquals(View.VISIBLE, a.t_over.getVisibility());
		assertEquals(Game2048.OVER_TEXT, a.t_over.getText().toString());
	}

	@Test
	public void restartButtonStartsANewGame()
	{
		a.board = new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}};
		a.score = 100;
		// This move only puts the locked board into the game-over state; restart must then clear
		// the score, place two tiles and hide the label again.
		a.move(Game2048.LEFT);
		a.bt_restart.performClick();
		assertEquals(0, a.score);
		assertEquals(2, tileCount());
		assertEquals(View.GONE, a.t_over.getVisibility());
	}

	@Test
	public void carouselPageThreeOpensGameAndSwipePlays()
	{
		MainActivity main = StartAppTest.launch().get();
		((ViewPager) main.findViewById(R.id.mainViewPager1)).setCurrentItem(2);
		main.findViewById(R.id.fragmentlb3Button1).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(Game2048.class.getName(), it.getComponent().getClassName());
		a = Robolectric.buildActivity(Game2048.class, it).setup().get();
		// A single 2 in the top-right cell, so a left swipe should carry it to [0][0] before one
		// new tile is spawned.
		a.board = new int[][]{{0, 0, 0, 2}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
		int[] at = new int[2];
		a.boardView.getLocationInWindow(at);
		// Starts 10 px inside the board's top-right corner, in window coordinates, so the gesture
		// begins on the board.
		float x = at[0] + a.boardView.getWidth() - 10, y = at[1] + 10;
		assertTrue(a.boardView.getWidth() > 200);
		//四列都在屏幕内
		TextView last = (TextView) a.boardView.getChildAt(15);
		int[] end = new int[2];
		last.getLocationInWindow(end);
		// Cell 15, the bottom-right one, must end inside the window width, and the text "2048"
		// must be narrower than the cell.
		assertTrue(end[0] + last.getWidth() <= a.getWindow().getDecorView().getWidth());
		assertTrue(last.getPaint().measureText("2048") < last.getWidth());
		long t = SystemClock.uptimeMillis();
		// The path moves 200 px left and only 10 px down, and the assertions below require it to
		// act as a left swipe.
		float[][] path = {{x, y}, {x - 100, y + 5}, {x - 200, y + 10}};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++)
		{
			// All three events share down time t and are 20 ms apart; each is recycled after
			// dispatch because obtain draws from a shared pool.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], path[i][0], path[i][1], 0);
			a.dispatchTouchEvent(e);
			e.recycle();
		}
		assertEquals(2, a.board[0][0]);
		assertEquals(2, tileCount());
		// Child 0 is the top-left cell, so its text proves the views were redrawn from the board
		// after the swipe.
		assertEquals("2", ((TextView) a.boardView.getChildAt(0)).getText().toString());
	}
}
