/*
 * Exercises Steps, a line-based script of screen actions, against two small activities built in
 * code under Robolectric. Steps.parse turns text into three-slot string arrays, and a Steps made
 * from a set-up activity and the screens folder runs them one by one through perform, or parses
 * and runs a whole script through does. Form checks typing and then clicking a button by its text.
 * Page puts its field below a tall spacer and adds a button only after a delayed post, so its
 * steps must scroll and wait.
 */
package ru.taltavia.faktura.multibank.start;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepsTest {

	/**
	 * The greeting reads the name field's text when the click happens, so the type step has to run
	 * before the click step.
	 */
	public static class Form extends Activity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			LinearLayout layout = new LinearLayout(this);
			final EditText name = new EditText(this);
			name.setId(android.R.id.edit);
			final TextView greeting = new TextView(this);
			greeting.setId(android.R.id.title);
			Button enter = new Button(this);
			enter.setText("Войти");
			enter.setOnClickListener(v -> greeting.setText("Привет, " + name.getText()));
			layout.addView(name);
			layout.addView(enter);
			layout.addView(greeting);
			setContentView(layout);
		}
	}

	/** A long page: a code field below the screen, its SMS above it; a button that comes a second later. */
	public static class Page extends Activity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			LinearLayout column = new LinearLayout(this);
			column.setOrientation(LinearLayout.VERTICAL);
			TextView sms = new TextView(this);
			sms.setText("Код подтверждения отправлен в SMS: 4321");
			EditText code = new EditText(this);
			code.setId(android.R.id.edit);
			code.setSingleLine();
			// The listener below checks for IME_ACTION_SEND; any other action code writes ?
			// instead.
			code.setImeOptions(EditorInfo.IME_ACTION_SEND);
			TextView sent = new TextView(this);
			sent.setId(android.R.id.title);
			code.setOnEditorActionListener((v, action, event) -> {
				sent.setText(action == EditorInfo.IME_ACTION_SEND ? "Отправлено " + v.getText() : "?");
				return true;
			});
			// This 1 by 5000 spacer pushes the SMS text, the field and the result below the
			// screen.
			column.addView(new View(this), new LinearLayout.LayoutParams(1, 5000));
			column.addView(sms);
			column.addView(code);
			column.addView(sent);
			ScrollView scroller = new ScrollView(this);
			scroller.addView(column);
			setContentView(scroller);
			// One second later a button goes in at the top and the scroll returns to 0,0, undoing
			// any earlier scroll; a click before then must wait for it.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				Button later = new Button(this);
				later.setText("Позже");
				later.setOnClickListener(v -> sent.setText("Нажато"));
				column.addView(later, 0);
				scroller.scrollTo(0, 0);
			}, 1000);
		}
	}

	/**
	 * A fresh folder for each test, given to Steps as its screens root.
	 */
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@Test
	public void stepsAreReadAndTypeAndClickByTextWork() throws Exception {
		// The comment and blank lines are dropped while wait and back still count, so four steps
		// come out, and the typed text keeps its inner space in one slot.
		List<String[]> steps = Steps.parse(new StringReader("# вход\ntype edit Иван Петров\n\nclick Войти\nwait 50\nback\n"));
		assertEquals(4, steps.size());
		assertArrayEquals(new String[]{"type", "edit", "Иван Петров"}, steps.get(0));
		// A step with no argument gets null in its third slot.
		assertArrayEquals(new String[]{"click", "Войти", null}, steps.get(1));

		Steps run = new Steps(Robolectric.buildActivity(Form.class).setup(), screens.getRoot());
		run.perform(steps.get(0));
		run.perform(steps.get(1));
		assertEquals("Привет, Иван Петров", ((TextView) run.activity().findViewById(android.R.id.title)).getText().toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aWaitWithoutMillisecondsIsRefused() throws Exception {
		Steps.parse(new StringReader("wait soon\n"));
	}

	@Test
	public void theDevicesStepsTakeOnlyTheirForm() throws Exception {
		// Each step in its accepted form: two decimal coordinates, known, a dotted date, nothing
		// after restart and notification, a target with a count, and a braced argument.
		assertEquals(7, Steps.parse(new StringReader("locate 53.5088 -49.3692\nfinger known\ndate 21.12.2026\nrestart\n"
				+ "notification\nscroll recycler 3\nscan {kinit Иванов}\n")).size());
		// Each entry changes or drops the argument of an accepted form; scroll and done with no
		// target are refused too.
		for (String wrong : new String[]{"locate north", "finger thumb", "date 2026-12-21", "restart now", "notification 1", "scroll", "done"}) {
			try {
				Steps.parse(new StringReader(wrong));
				throw new AssertionError(wrong + " was taken");
			} catch (IllegalArgumentException refused) {
				// as it should
			}
		}
	}

	@Test
	public void aStepWaitsForItsViewAndScrollTypeSmsAndDoneReachAFieldBelowTheScreen() throws Exception {
		Steps run = new Steps(Robolectric.buildActivity(Page.class).setup(), screens.getRoot());
		TextView sent = run.activity().findViewById(android.R.id.title);
		// The test expects {sms} to become the 4321 in the page's SMS text, and done on the field
		// to fire its send action.
		run.does("scroll edit\ntype edit {sms}\ndone edit");
		assertEquals("Отправлено 4321", sent.getText().toString());
		// no wait: the step waits for the button to come
		run.does("click Позже");
		assertEquals("Нажато", sent.getText().toString());
	}
}
