/*
 * Fetches platform settings, terms, campaigns and mails from the local backend and checks their
 * effect on shared singletons. The platform answer is spread into PlatformConfig values,
 * ChannelManager genre names, DataTrial and AuthManager flags. fetchTerms fills
 * AgreementConfig.agreements by key, and the campaign request fills AppDataStore. Mails are listed
 * by a comma-joined target list and a start index, and an id the backend lacks yields 404.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.DataTrial;
import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;
import com.belretra.viettelottcommons.resource.response.ConfigListRes;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.resource.response.PlatformRes;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.remote.BackendRule.Answer;

/**
 * Platform settings, mails, terms and the home campaigns through PlatformConfig, AgreementConfig
 * and AppDataStore against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformConfigTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void platformSettingsAreApplied() {
        PlatformConfig config = PlatformConfig.getInstance();
        Answer<PlatformRes> platform = new Answer<>();
        // ok() waits for the answer, so the values below are read only after it has been applied.
        config.fetchPlatform(platform);
        platform.ok();
        assertEquals("84", config.getValue("regional.phone"));
        assertEquals("Sport", ChannelManager.getInstance().getGenreName("sport"));
        assertEquals(30000, DataTrial.getValue());
        assertTrue(AuthManager.isFlagSet("0163"));

        Answer<ConfigListRes> terms = new Answer<>();
        AgreementConfig.getInstance().fetchTerms(terms);
        terms.ok();
        // The terms are stored by key, one key for each language.
        assertEquals("Dieu khoan su dung OnMe", AgreementConfig.getInstance().agreements.get("onme.agree.vie"));
        assertEquals("OnMe terms of use", AgreementConfig.getInstance().agreements.get("onme.agree.eng"));

        Answer<CampaignGroupRes> campaigns = new Answer<>();
        // Two groups are asked for and two come back, and between them the store now holds four
        // campaigns.
        AppDataStore.getInstance().requestCampaignGroups(new ArrayList<>(Arrays.asList("ONME", "ONME_RESUME")), campaigns);
        assertEquals(2, campaigns.ok().getTotal());
        assertEquals(4, AppDataStore.getInstance().getCampaignCount());
    }

    @Test
    public void mailsAreListedByTargetAndReadOneByOne() {
        PlatformConfig config = PlatformConfig.getInstance();
        Answer<MailListRes> inbox = new Answer<>();
        // Both targets in one comma-joined string; from 0, the total is two mails.
        config.fetchMailList("notice,event", 0, inbox);
        assertEquals(2, inbox.ok().getTotal());
        Answer<MailListRes> later = new Answer<>();
        // Starting from 1 skips the first mail, so mail-2 comes first.
        config.fetchMailList("notice,event", 1, later);
        assertEquals("mail-2", later.ok().getData().get(0).getId());
        Answer<MailListRes> guide = new Answer<>();
        config.fetchPairingGuide(guide);
        assertEquals("guide-1", guide.ok().getData().get(0).getId());
        Answer<Mail> mail = new Answer<>();
        config.fetchMailContent("mail-1", mail);
        // Names are held per language, and en picks the English one.
        assertEquals("Welcome to OnMe", mail.ok().getName("en"));
        Answer<Mail> none = new Answer<>();
        // mail-9 is not in the backend, so the call ends in a 404 error.
        config.fetchMailContent("mail-9", none);
        none.error(404);
    }
}
