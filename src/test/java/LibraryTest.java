/*
 * Drives the whole program end to end: each test builds standard input as lines, runs
 * MainClass.main through a helper that swaps System.in and System.out, and checks the printed log
 * by prefix, suffix, substring or exact match. The input lines give the school count, then each
 * school's name and title count followed by that many title lines, then the operation count and
 * the dated operations. The last test calls the DateCal day conversions directly instead of going
 * through main.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/**
 * Feeds scenarios through MainClass.main, one test a job, then the rules the jobs rest on.
 */
class LibraryTest {

    /**
     * Runs the program on the given lines and returns what it printed.
     */
    private static String run(String... lines) {
        // Keeps the real streams so the finally block can put them back; otherwise later tests in
        // the same JVM would read this exhausted input and print into this buffer.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // The trailing newline ends the last operation like every other line.
            System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
            // Autoflush, with UTF-8 used here and when decoding below, means every printed line is
            // in the buffer by the time main returns.
            System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
            MainClass.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void runsDaysUntilTheLastOperation() {
        // Arranging is expected on the first day and then every third day (1, 4, 7), and the run
        // goes on to the day of the single operation.
        String out = run("1", "EAST 1", "C-0001 1 Y", "1",
                "[2023-01-08] EAST-0001 borrowed C-0001");
        assertTrue(out.startsWith("[2023-01-01] arranging librarian arranged all the books\n"));
        assertTrue(out.contains("[2023-01-04] arranging librarian arranged all the books"));
        assertTrue(out.contains("[2023-01-07] arranging librarian arranged all the books"));
        assertTrue(out.endsWith("[2023-01-08] EAST-0001 borrowed EAST-C-0001 from self-service machine\n"));
    }

    @Test
    void borrowsAtOwnSchool() {
        // C-0001 has two copies, yet the second borrow by the same user is refused, so the limit
        // is one copy of a title per user whatever the stock. B-0002 is refused because B-0001 is
        // already held. The refused copy turns notReady and reaches another user two days later.
        String out = run("1", "EAST 4", "A-0001 1 Y", "B-0001 3", "B-0002 1 Y", "C-0001 2 Y", "6",
                "[2023-01-02] EAST-0001 borrowed A-0001",
                "[2023-01-02] EAST-0001 borrowed B-0001",
                "[2023-01-02] EAST-0001 borrowed B-0002",
                "[2023-01-02] EAST-0001 borrowed C-0001",
                "[2023-01-02] EAST-0001 borrowed C-0001",
                "[2023-01-04] EAST-0002 borrowed B-0002");
        assertTrue(out.contains("[2023-01-02] self-service machine provided information of A-0001"));
        assertFalse(out.contains("EAST-A-0001"));
        assertTrue(out.contains("[2023-01-02] EAST-0001 borrowed EAST-B-0001 from borrowing and returning librarian"));
        assertTrue(out.contains("[2023-01-02] borrowing and returning librarian refused lending EAST-B-0002 to EAST-0001\n"
                + "(State) [2023-01-02] B-0002 transfers from available to notReady"));
        assertTrue(out.contains("[2023-01-02] EAST-0001 borrowed EAST-C-0001 from self-service machine"));
        assertTrue(out.contains("[2023-01-02] self-service machine refused lending EAST-C-0001 to EAST-0001"));
        assertTrue(out.contains("[2023-01-04] EAST-0002 borrowed EAST-B-0002 from borrowing and returning librarian"));
    }

    @Test
    void returnsSmearedAndLostBooks() {
        // A smeared return brings punishment and a fine before the return line, and repair the
        // same day. The next borrower gets the copy from the ordering librarian a day later. After
        // the loss, a later borrow can only become an order.
        String out = run("1", "EAST 1", "B-0001 1 Y", "7",
                "[2023-01-01] EAST-0001 borrowed B-0001",
                "[2023-01-02] EAST-0001 smeared B-0001",
                "[2023-01-02] EAST-0001 returned B-0001",
                "[2023-01-03] EAST-0002 borrowed B-0001",
                "[2023-01-05] EAST-0002 lost B-0001",
                "[2023-01-06] EAST-0003 borrowed B-0001",
                "[2023-01-08] EAST-0004 borrowed A-0001");
        assertTrue(out.contains("[2023-01-02] EAST-0001 got punished by borrowing and returning librarian\n"
                + "[2023-01-02] borrowing and returning librarian received EAST-0001's fine\n"
                + "[2023-01-02] EAST-0001 returned EAST-B-0001 to borrowing and returning librarian"));
        assertTrue(out.contains("[2023-01-02] EAST-B-0001 got repaired by logistics division in EAST"));
        assertTrue(out.contains("[2023-01-04] EAST-0002 borrowed EAST-B-0001 from ordering librarian"));
        assertTrue(out.contains("[2023-01-05] EAST-0002 got punished by borrowing and returning librarian"));
        assertTrue(out.contains("[2023-01-06] ordering librarian recorded EAST-0003's order of EAST-B-0001"));
        assertFalse(out.contains("to EAST-0003"));
    }

    @Test
    void purchasesOrderedTitles() {
        // Two users order an absent title on one day. Purchase happens two days later, before
        // arranging. Both orderers get copies from the ordering librarian, and a third user who
        // never ordered borrows from the machine the same day.
        String out = run("1", "EAST 1", "B-0001 1 Y", "3",
                "[2023-01-02] EAST-0001 borrowed C-0009",
                "[2023-01-02] EAST-0002 borrowed C-0009",
                "[2023-01-04] EAST-0003 borrowed C-0009");
        assertTrue(out.contains("[2023-01-02] EAST-0001 ordered EAST-C-0009 from ordering librarian\n"
                + "[2023-01-02] ordering librarian recorded EAST-0001's order of EAST-C-0009"));
        assertTrue(out.contains("[2023-01-04] EAST-C-0009 got purchased by purchasing department in EAST\n"
                + "[2023-01-04] arranging librarian arranged all the books"));
        assertTrue(out.contains("[2023-01-04] EAST-0001 borrowed EAST-C-0009 from ordering librarian"));
        assertTrue(out.contains("[2023-01-04] EAST-0002 borrowed EAST-C-0009 from ordering librarian"));
        assertTrue(out.contains("[2023-01-04] EAST-0003 borrowed EAST-C-0009 from self-service machine"));
    }

    @Test
    void borrowsFromAnotherSchool() {
        // C-0002 is held only by WEST, so it is transported out, arrives the next day through the
        // purchasing department, and after its return is received back by WEST in time for a WEST
        // user. C-0003 is marked N, so the EAST request becomes a local order instead.
        String out = run("2", "EAST 1", "B-0001 1 Y", "WEST 2", "C-0002 1 Y", "C-0003 1 N", "4",
                "[2023-01-02] EAST-0001 borrowed C-0002",
                "[2023-01-03] EAST-0001 returned C-0002",
                "[2023-01-05] EAST-0001 borrowed C-0003",
                "[2023-01-05] WEST-0001 borrowed C-0002");
        assertTrue(out.contains("[2023-01-02] WEST-C-0002 got transported by purchasing department in WEST"));
        assertTrue(out.contains("[2023-01-03] EAST-0001 borrowed WEST-C-0002 from purchasing department"));
        assertTrue(out.contains("[2023-01-03] WEST-C-0002 got transported by purchasing department in EAST"));
        assertTrue(out.contains("[2023-01-04] WEST-C-0002 got received by purchasing department in WEST"));
        assertTrue(out.contains("[2023-01-05] ordering librarian recorded EAST-0001's order of EAST-C-0003"));
        assertTrue(out.contains("[2023-01-05] WEST-0001 borrowed WEST-C-0002 from self-service machine"));
    }

    @Test
    void stopsOnAWrongOperation() {
        // Exact equality: one malformed date makes the program print only the error, even for the
        // valid operation and the arranging line before it.
        assertEquals("Wrong Order Format!\n", run("1", "EAST 1", "B-0001 1 Y", "2",
                "[2023-01-02] EAST-0001 borrowed B-0001", "2023-01-02 EAST-0001 borrowed B-0001"));
    }

    @Test
    void permitsOneBBookAndOneCopyOfATitleAcrossSchools() {
        // The EAST C-0001 is taken, so EAST-0001 gets the WEST copy. Once EAST-0002 returns the
        // EAST copy, EAST-0001 is still refused it, because one copy of a title is allowed across
        // schools. B-0002 is never fetched while B-0001 is held.
        String out = run("2", "EAST 2", "B-0001 1 Y", "C-0001 1 Y", "WEST 2", "B-0002 1 Y", "C-0001 1 Y", "6",
                "[2023-01-02] EAST-0002 borrowed C-0001",
                "[2023-01-02] EAST-0001 borrowed C-0001",
                "[2023-01-02] EAST-0001 borrowed B-0001",
                "[2023-01-03] EAST-0002 returned C-0001",
                "[2023-01-04] EAST-0001 borrowed C-0001",
                "[2023-01-04] EAST-0001 borrowed B-0002");
        assertTrue(out.contains("[2023-01-03] EAST-0001 borrowed WEST-C-0001 from purchasing department"));
        assertTrue(out.contains("[2023-01-04] self-service machine refused lending EAST-C-0001 to EAST-0001"));
        assertFalse(out.contains("WEST-B-0002"));
    }

    @Test
    void limitsOrdersToThreeAUserADayWithNoRepeat() {
        // The fourth order on one day is not recorded. The next day, repeating a pending order is
        // not recorded, but a new title is.
        String out = run("1", "EAST 1", "B-0001 1 Y", "6",
                "[2023-01-02] EAST-0001 borrowed C-0001",
                "[2023-01-02] EAST-0001 borrowed C-0002",
                "[2023-01-02] EAST-0001 borrowed C-0003",
                "[2023-01-02] EAST-0001 borrowed C-0004",
                "[2023-01-03] EAST-0001 borrowed C-0001",
                "[2023-01-03] EAST-0001 borrowed C-0005");
        assertTrue(out.contains("[2023-01-02] ordering librarian recorded EAST-0001's order of EAST-C-0003"));
        assertFalse(out.contains("order of EAST-C-0004"));
        assertFalse(out.contains("[2023-01-03] ordering librarian recorded EAST-0001's order of EAST-C-0001"));
        assertTrue(out.contains("[2023-01-03] ordering librarian recorded EAST-0001's order of EAST-C-0005"));
    }

    @Test
    void convertsDaysAndDatesAtMonthEnds() {
        // 64 is 31 + 28 + 5, a slash-separated date gives -1, and the 59/60 boundary shows a
        // 28-day February.
        assertEquals(64, DateCal.dateToDay("[2023-03-05]"));
        assertEquals(-1, DateCal.dateToDay("[2023/03/05]"));
        assertEquals("[2023-01-31]", DateCal.dayToDate(31));
        assertEquals("[2023-02-28]", DateCal.dayToDate(59));
        assertEquals("[2023-03-01]", DateCal.dayToDate(60));
        assertEquals("[2023-12-31]", DateCal.dayToDate(365));
    }
}
