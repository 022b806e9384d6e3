/*
 * Builds ballots for one carica and checks the add rules through their return codes: 1 adds a
 * person, 0 removes one chosen again, 2 refuses a choice past the most preferences, 3 refuses a
 * choice that would leave a minimum of women or men unreachable.
 */
package pridevan.gingu.pridevan.com.pridevan2.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of a ballot for one carica: toggle, most preferences, minimum of women and men. */
public class CaricaTest {
    public static Persona persona(String id, String sesso) {
        Persona p = new Persona();
        p.idPersona = id;
        // This id feeds the middle field of getStrVotiTotali, as in "1###c1###Nome 1,".
        p.idCaricaPersona = "c" + id;
        p.nomePersona = "Nome " + id;
        p.sesso = sesso;
        return p;
    }

    static Carica carica(int maxPref, int minF, int minM) {
        Carica c = new Carica();
        c.maxPref = maxPref;
        c.minF = minF;
        c.minM = minM;
        return c;
    }

    @Test
    public void choosingAgainRemovesTheChoice() {
        Carica c = carica(2, 0, 0);
        assertEquals(1, c.addPersona(persona("1", "F")));
        assertEquals(0, c.addPersona(persona("1", "F")));
        assertEquals(0, c.persone.size());
    }

    @Test
    public void noChoicePastTheMostPreferences() {
        Carica c = carica(1, 0, 0);
        assertEquals(1, c.addPersona(persona("1", "M")));
        assertEquals(2, c.addPersona(persona("2", "F")));
        assertEquals("1###c1###Nome 1,", c.getStrVotiTotali());
    }

    @Test
    public void noChoiceThatLeavesAMinimumUnreachable() {
        Carica women = carica(2, 1, 0);
        assertEquals(1, women.addPersona(persona("1", "M")));
        // With two places and one reserved for a woman, a second man would fill both places, so he
        // is refused.
        assertEquals(3, women.addPersona(persona("2", "M")));
        assertEquals(1, women.addPersona(persona("3", "F")));

        Carica men = carica(2, 0, 1);
        assertEquals(1, men.addPersona(persona("1", "F")));
        // An empty sex does not count toward the men's minimum, so it is refused like a woman
        // would be.
        assertEquals(3, men.addPersona(persona("2", "")));
        assertEquals(1, men.addPersona(persona("3", "M")));
        assertEquals(" Nome 1\n Nome 3\n", men.getStrVotati(false));
    }
}
