package ru.taltavia.faktura.multibank.start;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@Test
	public void stepsAreReadAndTypeAndClickByTextWork() throws Exception {
		List<String[]> steps = Steps.parse(new StringReader("# вход\ntype edit Иван Петров\n\nclick Войти\nwait 50\nback\n"));
		assertEquals(4, steps.size());
		assertArrayEquals(new String[]{"type", "edit", "Иван Петров"}, steps.get(0));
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
}
