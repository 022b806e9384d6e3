/*
 * Plain JUnit tests on Utility, run without Android. addPersonaCarica keeps one stored Carica per
 * idCarica and adds each choice to that stored object. getStrVotiTotali and getCaricheVotate turn
 * a list of cariche into the text sent to the service and the summary shown, and a carica without
 * choices is written as blank.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static pridevan.gingu.pridevan.com.pridevan2.datamodel.CaricaTest.persona;

import java.util.Arrays;

import org.junit.Test;

import pridevan.gingu.pridevan.com.pridevan2.datamodel.Carica;

/** How the chosen candidates are kept per carica, summed up and sent. */
public class UtilityTest {
    /**
     * Every test carica allows at most two preferences.
     */
    private static Carica carica(String id, String nome) {
        Carica c = new Carica();
        c.idCarica = id;
        c.nomeCarica = nome;
        c.maxPref = 2;
        return c;
    }

    @Test
    public void choicesGoToTheStoredCaricaOfThatId() {
        Utility u = new Utility();
        Carica first = carica("11", "Responsabili");
        assertEquals(1, u.addPersonaCarica(persona("1", "F"), first));
        // The stored carica is the very object that was passed in, not a copy.
        assertSame(first, u.cariche.get(0));

        Carica reloaded = carica("11", "Responsabili");
        // A new Carica with the same id still sends the choice to the stored one, so no second
        // entry is added.
        assertEquals(1, u.addPersonaCarica(persona("2", "M"), reloaded));
        assertEquals(1, u.cariche.size());
        assertEquals(2, first.persone.size());
        assertEquals(0, reloaded.persone.size());
    }

    @Test
    public void aBallotWithoutChoicesIsSentAndShownBlank() {
        Utility u = new Utility();
        Carica a = carica("11", "Responsabili");
        Carica b = carica("12", "Consiglieri");
        u.addPersonaCarica(persona("1", "F"), a);
        // Carica 11 with one choice gives "$$$11|" and then that person's fields; carica 12 with
        // none gives -1 in place of each person field.
        assertEquals("$$$11|1###c1###Nome 1,$$$12|-1###-1###", u.getStrVotiTotali(Arrays.asList(a, b)));
        // In the summary, carica 12 without choices shows [SCHEDA BIANCA] instead of names.
        assertEquals(" Responsabili:<br/><b>Nome 1</b><br/><br/> Consiglieri:<br/>[SCHEDA BIANCA]<br/><br/>",
                u.getCaricheVotate(Arrays.asList(a, b)));
    }
}
