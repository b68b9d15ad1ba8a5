/*
 * Exercises the groups screen, reached from the main menu through the profile. The list shows each
 * group as a bold row, followed by one row per member with his state. An owner creates, renames,
 * invites into and deletes through dialogs and swipe-to-trash. A member is refused deletion, an
 * unknown invitee is rejected, and an empty name keeps the dialog open with an error. rows reads
 * the list after idling the main looper, and awaitRows polls it through Screens.until, so each
 * check waits for the list to refresh.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import it.gread.installer.AppStart;
import it.gread.installer.shell.Activity.GroupsActivity;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Groups;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    Accounts.Installer anna, bruno;

    @Before
    public void setUp() {
        Screens.fresh();
        anna = Accounts.add("anna@example.com", "Secret123");
        bruno = Accounts.add("bruno@example.com", "Secret123");
    }

    /** From the login through the main menu and the profile to the groups. */
    private static GroupsActivity toGroups(String user) {
        // ProfileTest.toProfile starts from the main menu reached with the shared password
        // Secret123.
        Activity profile = ProfileTest.toProfile(Screens.toMainMenu(user, "Secret123"));
        profile.findViewById(R.id.btnGruppo).performClick();
        Activity next = AppStart.follow(profile, 0);
        assertEquals(GroupsActivity.class, next.getClass());
        return (GroupsActivity) next;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.lv_GrpAndMbr);
    }

    /** What the list shows, a row a line: the group's name, or the member and his state. */
    private static List<String> rows(Activity a) {
        // Idling 50 ms first lets pending adapter changes and layout reach the view holders before
        // they are read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        List<String> rows = new ArrayList<>();
        RecyclerView rv = list(a);
        // No adapter gives an empty list here, but awaitRows also requires an adapter, so an
        // expected empty list waits until one is set.
        if (rv.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // A position with no bound holder, such as one not laid out, is recorded as "?", so
            // the comparison fails and polling goes on.
            if (h == null) {
                rows.add("?");
                continue;
            }
            TextView bold = h.itemView.findViewById(R.id.lblBold);
            TextView above = h.itemView.findViewById(R.id.lblSopra);
            TextView below = h.itemView.findViewById(R.id.lblSottoItalic);
            rows.add(bold.getVisibility() == View.VISIBLE ? bold.getText().toString() : above.getText() + " / " + below.getText());
        }
        return rows;
    }

    private static void awaitRows(Activity a, String... expected) {
        List<String> want = Arrays.asList(expected);
        // Screens.until polls for up to 5 seconds, and the assert after it reports the difference
        // if the list never matched.
        Screens.until(a, () -> list(a).getAdapter() != null && rows(a).equals(want));
        assertEquals(want, rows(a));
    }

    private static View button(Activity a, int row, int id) {
        // The row must be bound on screen, as it is after awaitRows has matched.
        return list(a).findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** Types into the dialog's text box and presses OK. */
    private static void answer(String text) {
        AlertDialog d = Screens.dialog();
        ((EditText) d.findViewById(R.id.txtTesto)).setText(text);
        // Only the positive button is pressed; idling the main looper lets the click's work start
        // before returning.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Swipes the row to the left with a finger, as far as it goes, and taps the trash button uncovered. */
    private static void swipeAndTapTrash(Activity a, int row) {
        RecyclerView rv = list(a);
        View item = rv.findViewHolderForAdapterPosition(row).itemView;
        float y = item.getTop() + item.getHeight() / 2f;
        float w = rv.getWidth();
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The drag starts 10 px from the right edge and moves in ten steps of (w - 20)/10 px,
            // 10 ms apart, to 10 px from the left; for w = 480 that is 470 down to 10 in steps of
            // 46.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10f, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
        // A second of main-looper time after the release at x = 10 lets the row settle in its
        // swiped position.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // the frame the user then sees: the row moved aside over its buttons
        rv.draw(new Canvas(Bitmap.createBitmap((int) w, rv.getHeight(), Bitmap.Config.ARGB_8888)));
        long u = SystemClock.uptimeMillis();
        // A separate tap 20 px in from the right edge, at the row's height, lands on the button
        // the swipe uncovered.
        rv.dispatchTouchEvent(MotionEvent.obtain(u, u, MotionEvent.ACTION_DOWN, w - 20, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(u, u + 50, MotionEvent.ACTION_UP, w - 20, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anOwnerCreatesRenamesFillsAndEmptiesAGroup() {
        GroupsActivity groups = toGroups("anna@example.com");
        String owner = groups.getString(R.string.groupMemeber_state_owner);
        String waiting = groups.getString(R.string.groupMemeber_state_waiting);
        // A new installer starts with no groups, so the list first settles empty.
        awaitRows(groups);

        groups.findViewById(R.id.txPlus).performClick();
        answer("Squadra Nord");
        // Creating a group lists its creator as its owner member.
        awaitRows(groups, "Squadra Nord", "anna@example.com / " + owner);

        button(groups, 0, R.id.btnChangeGrpIcon).performClick();
        // The rename dialog opens with the current name already filled in.
        assertEquals("Squadra Nord", ((EditText) Screens.dialog().findViewById(R.id.txtTesto)).getText().toString());
        answer("Squadra Est");
        awaitRows(groups, "Squadra Est", "anna@example.com / " + owner);

        button(groups, 0, R.id.btnAddUserIcon).performClick();
        answer("bruno@example.com");
        awaitRows(groups, "Squadra Est", "anna@example.com / " + owner, "bruno@example.com / " + waiting);

        // Row 2 is bruno's member row, so trashing it removes only him.
        swipeAndTapTrash(groups, 2);
        awaitRows(groups, "Squadra Est", "anna@example.com / " + owner);

        // Row 0 is the group row: trashing it removes the whole group, from the list and from
        // Groups.
        swipeAndTapTrash(groups, 0);
        awaitRows(groups);
        assertTrue(Groups.groups.isEmpty());
    }

    @Test
    public void aMemberMayNotDeleteTheGroupAnUnknownUserIsNotAddedAndAGroupNeedsAName() {
        // Groups are set up directly: bruno joins anna's group, where he shows as waiting, and
        // owns a group of his own.
        Groups.Group team = Groups.create(anna, "Squadra Nord");
        Groups.join(team, bruno);
        Groups.Group own = Groups.create(bruno, "Squadra Sud");
        GroupsActivity groups = toGroups("bruno@example.com");
        String owner = groups.getString(R.string.groupMemeber_state_owner);
        String waiting = groups.getString(R.string.groupMemeber_state_waiting);
        awaitRows(groups, "Squadra Nord", "anna@example.com / " + owner, "bruno@example.com / " + waiting,
                "Squadra Sud", "bruno@example.com / " + owner);
        // In a group he does not own, bruno gets no add-member button on the group row.
        assertEquals(View.INVISIBLE, button(groups, 0, R.id.btnAddUserIcon).getVisibility());

        // Trashing anna's group row is refused with a no-permission toast, and both groups remain.
        swipeAndTapTrash(groups, 0);
        String refused = groups.getString(R.string.deleteGroup_errorNoPermission);
        assertEquals(refused, Screens.awaitToast(groups, refused));
        assertEquals(2, Groups.groups.size());

        // Row 3 is bruno's own Squadra Sud; inviting an unknown address gives commandKo and leaves
        // it with one member.
        button(groups, 3, R.id.btnAddUserIcon).performClick();
        answer("nobody@example.com");
        String ko = groups.getString(R.string.commandKo);
        assertEquals(ko, Screens.awaitToast(groups, ko));
        assertEquals(1, own.members.size());

        groups.findViewById(R.id.txPlus).performClick();
        // An empty name leaves the dialog showing, with an error on its text box, and no group is
        // added.
        answer("");
        assertEquals(groups.getString(R.string.title_dialog_errorEmptyName),
                String.valueOf(((EditText) Screens.dialog().findViewById(R.id.txtTesto)).getError()));
        assertEquals(2, Groups.groups.size());
    }
}
