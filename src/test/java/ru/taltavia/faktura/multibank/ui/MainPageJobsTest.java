/*
 * Scripted Robolectric tests of the main page and the screens it opens, each starting from a fresh
 * sign-in. reveal and tap search the view tree breadth-first for a shown TextView with exactly the
 * given text, scroll its nearest ScrollView or NestedScrollView to it, and optionally click its
 * nearest clickable ancestor. checkedTab reads the bottom bar's chosen item. mainPageFragment
 * finds the live fragment so the refresh can be called the way a pull would. end() stops the
 * process after each test.
 */
package ru.taltavia.faktura.multibank.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;

import static ru.taltavia.faktura.multibank.start.Steps.assertShows;
import static ru.taltavia.faktura.multibank.start.Steps.scroll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;

/**
 * The jobs of the main page and what it opens (stories, banners, search, notifications, hidden
 * products), run from the app's start as ivanov.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class MainPageJobsTest {

	/**
	 * Its root is handed to SignIn.mainPage; JUnit creates and removes the folder around each
	 * test.
	 */
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
		// the stories are asked once a process
		FakturaApp.IS_STORIES_ALREADY_LOAD = false;
	}

	private Steps mainPage() throws Exception {
		// The pause lets the main page's content arrive before the first step.
		return SignIn.mainPage(screens.getRoot()).does("wait 1000");
	}


	/**
	 * Checks a substring of the joined texts, so it also matches inside "#id text" entries.
	 */
	private static void assertNotShown(Steps app, String text) {
		// No-break and narrow no-break spaces become plain spaces, so an expected text written
		// with plain spaces matches formatted amounts. The assertion message prints all texts.
		String texts = app.texts().toString().replace('\u00a0', ' ').replace('\u202f', ' ');
		assertFalse(texts, texts.contains(text));
	}

	/** Scrolls the text's view into the screen, as a swipe over its scrolling parent would (the steps have no swipe). */
	private static Steps reveal(Steps app, String text) {
		return reveal(app, text, false);
	}

	/** Scrolls the text into the screen and taps it (the part of the screen that takes the tap). */
	private static Steps tap(Steps app, String text) {
		return reveal(app, text, true);
	}

	/**
	 * Breadth-first from the window's decor view; the first shown TextView whose characters equal
	 * the text wins, and an error is thrown if none matches.
	 */
	private static Steps reveal(Steps app, String text, boolean tap) {
		ArrayDeque<View> views = new ArrayDeque<>();
		views.add(app.activity().getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.poll();
			if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
				View scroll = view;
				// Climbs to the nearest vertical scroll container, since that is what a swipe
				// would move.
				while (!(scroll instanceof ScrollView || scroll instanceof NestedScrollView)) {
					scroll = (View) scroll.getParent();
				}
				// The view's bounds are moved into the scroll container's coordinates, so
				// place.top is the view's offset inside the scrolling content, and scrolling there
				// brings its top to the container's top.
				Rect place = new Rect(0, 0, view.getWidth(), view.getHeight());
				((ViewGroup) scroll).offsetDescendantRectToMyCoords(view, place);
				scroll.scrollTo(0, place.top);
				app.report("scroll to " + text);
				View target = view;
				// The text itself may not take clicks (it can sit inside a clickable row), so the
				// tap goes to the first clickable ancestor.
				while (tap && !target.isClickable()) {
					target = (View) target.getParent();
				}
				if (tap) {
					target.performClick();
					app.report("tap " + text);
				}
				return app;
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					views.add(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		throw new AssertionError("no text " + text + " on the screen");
	}

	/** The tab the bottom bar shows as chosen. */
	private static String checkedTab(Steps app) {
		// Fails at once if the bar is hidden; the title comes from the menu item whose id is
		// selected.
		BottomNavigationView bar = app.activity().findViewById(R.id.bottom_navigation);
		assertEquals(View.VISIBLE, bar.getVisibility());
		return String.valueOf(bar.getMenu().findItem(bar.getSelectedItemId()).getTitle());
	}

	@Test
	public void aStoryOpensFromTheStripMovesOnAndCloses() throws Exception {
		// After the 1000 ms wait the story is 1 s in, still inside the first frame's five seconds.
		Steps app = mainPage().does("click Кешбэк 5%\nwait 1000");
		assertScreen(app, "StoriesFragment");
		// the first frame stays its five seconds
		assertShows(app, "#title Кешбэк 5%");
		// 1 + 4.5 = 5.5 s is past the first frame's 5 s, so the second frame shows and the first
		// is gone.
		app.does("wait 4500");
		assertShows(app, "#title Как подключить");
		assertNotShown(app, "#title Кешбэк 5%");
		// the story's last frame ends: the next story
		app.does("wait 5200");
		assertShows(app, "#title 7,5% годовых");
		app.does("click closeButton\nwait 500");
		assertScreen(app, "MainPageFragment");
	}

	@Test
	public void aTapOnTheStorySkipsToItsNextFrameAndTheLastStoryClosesAtItsEnd() throws Exception {
		// This story is the last one, so skipping its frame leaves the stories and closes them.
		Steps app = mainPage().does("click Вклад «Надёжный»\nwait 300");
		assertShows(app, "#title 7,5% годовых");
		app.does("click skip\nwait 300");
		assertScreen(app, "MainPageFragment");
	}

	@Test
	public void backFromAProductOpenedOnTheMainPageShowsTheMainPageWithItsBar() throws Exception {
		// The first back closes the card's wallet offer and leaves the card detail on screen; the
		// second back is what returns to the main page.
		Steps app = mainPage().does("click Visa Classic\nwait 1000\nback\nwait 300");
		assertScreen(app, "CardDetailFragment");
		app.does("back\nwait 500");
		assertScreen(app, "MainPageFragment");
		assertEquals("Главная", checkedTab(app));
		assertNotShown(app, "Мои финансы");
		// again, now that the card's wallet offer was seen
		app.does("click Visa Classic\nwait 1000\nclick card_detali_back_button\nwait 500");
		assertScreen(app, "MainPageFragment");
		assertEquals("Главная", checkedTab(app));
	}

	@Test
	public void theHistoryTabIsTheOneShownChosen() throws Exception {
		Steps app = mainPage().does("tab navigation_history_page\nwait 1000");
		assertScreen(app, "OperationsFragment");
		assertEquals("История", checkedTab(app));
		app.does("tab navigation_pay_page\nwait 1000");
		assertEquals("Платежи", checkedTab(app));
	}

	@Test
	public void aBannerOpensItsPagesAndClosesOnTheLast() throws Exception {
		Steps app = tap(mainPage(), "Кредитная карта с льготным периодом 100 дней").does("wait 1000");
		assertScreen(app, "BannerDetailFragment");
		assertShows(app, "#btn Продолжить");
		app.does("click btn\nwait 1000");
		assertShows(app, "#btn Закрыть");
		app.does("click btn\nwait 500");
		assertScreen(app, "MainPageFragment");
	}

	@Test
	public void globalSearchFindsAServiceFromThreeLetters() throws Exception {
		// Two letters show no results; the step sends "search:2" to the search field.
		Steps app = mainPage().does("click search\nwait 1000\ntype search:2 Ро\nwait 1500");
		assertScreen(app, "SearchFragment");
		assertNotShown(app, "Ростелеком");
		app.does("type search:2 Ростел\nwait 1500");
		assertShows(app, "Ростелеком");
		app.does("type search:2 Газпромбанк\nwait 1500");
		assertNotShown(app, "Ростелеком");
		// A query that matches nothing shows the search_empty view with its text.
		assertTrue(app.activity().findViewById(R.id.search_empty).isShown());
		assertShows(app, "#empty_text Ничего не найдено");
	}

	@Test
	public void voiceInputOnTheMainPageSearchesWhatWasSaid() throws Exception {
		Steps app = mainPage().does("click mic_button");
		// the recogniser (a device) hands over what it heard
		ArrayList<String> heard = new ArrayList<>(Collections.singletonList("мтс"));
		// The shadow delivers a result for the recogniser intent the mic click started, with the
		// heard phrase in EXTRA_RESULTS, as a device would.
		shadowOf(app.activity()).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		app.does("wait 1500");
		assertScreen(app, "SearchFragment");
		assertShows(app, "#search мтс");
		assertShows(app, "МТС");
	}

	@Test
	public void pullToRefreshAsksTheServerAgain() throws Exception {
		// a part of the loan repaid from the card's account: the bank's balance changes
		// the main page shows four products: the loan is opened from my finances
		Steps app = mainPage().does("click finances_header_all\nwait 1000\nback");
		RecyclerView finances = app.activity().findViewById(R.id.recycler);
		// RecyclerView only makes rows near the screen, so the list jumps to its last item before
		// the loan is clicked by text.
		finances.scrollToPosition(finances.getAdapter().getItemCount() - 1);
		// Repays 10 000 early, confirms with button1, then backs out twice to the main page.
		app.does("wait 300\nclick Потребительский кредит\nwait 1000\nclick Досрочное погашение\nwait 500\n"
				+ "type frag_action_input 10000\nclick frag_action_button\nwait 1500\nclick button1\nwait 300\nback\nwait 300\nback\nwait 300");
		assertScreen(app, "MainPageFragment");
		// Called directly, as a pull gesture would; then both lists are moved to the top so the
		// changed balance can be seen.
		mainPageFragment(app).onRefresh();
		((RecyclerView) app.activity().findViewById(R.id.finances_list)).scrollToPosition(0);
		app.activity().findViewById(R.id.content_scrollview).scrollTo(0, 0);
		app.does("wait 2000");
		// The balance the server gives after the repayment shows only if the refresh asked the
		// server again.
		assertShows(app, "#productBalance 140 000 ₽");
	}

	private static MainPageFragment mainPageFragment(Steps app) {
		// Returns the first MainPageFragment the support fragment manager holds; throws if there
		// is none.
		for (Fragment fragment : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MainPageFragment) {
				return (MainPageFragment) fragment;
			}
		}
		throw new AssertionError("no main page");
	}

	@Test
	public void notificationsOpenFromTheMainPage() throws Exception {
		Steps app = mainPage().does("click notification\nwait 500");
		assertScreen(app, "NotificationsFragment");
		assertShows(app, "#empty_text");
		// a tapped push notification brings its text to the app
		app.deliver(new Intent(app.activity(), MainActivity.class).setAction(MainActivity.NEW_PUSH).putExtra("text", "Зачисление 5 000 ₽ на карту •• 4821"));
		assertShows(app, "Зачисление 5 000 ₽ на карту •• 4821");
	}

	@Test
	public void anAccountIsHiddenAndShownAgain() throws Exception {
		// The account is hidden from its settings, and backing out lands on the finances list.
		Steps app = mainPage().does("click finances_header_all\nwait 1000\nback\nclick Текущий счёт\nwait 1000\n"
				+ "click Настройки\nwait 300\nclick Скрыть из списка\nwait 1500\nback\nwait 1000");
		assertScreen(app, "FinancesFragment");
		// The hidden-accounts entry sits low in the list, so the list is scrolled first.
		assertShows(scroll(app, "recycler", 30), "Скрытые счета");
		app.does("click Скрытые счета\nwait 1500");
		assertScreen(app, "HiddenFinancesFragment");
		assertShows(app, "#financesBackButton Назад");
		app.does("click Текущий счёт\nwait 1000\nclick Настройки\nwait 300\nclick Показать в списке\nwait 1500");
		// the bank keeps it shown: my finances asked anew list it with no hidden ones
		for (int i = 0; i < 4 && !"MainPageFragment".equals(app.screenName()); i++) {
			app.does("back\nwait 500");
		}
		app.does("click finances_header_all\nwait 1500");
		assertScreen(app, "FinancesFragment");
		assertShows(app, "#left_top Текущий счёт");
		assertNotShown(app, "Скрытые счета");
	}
}
