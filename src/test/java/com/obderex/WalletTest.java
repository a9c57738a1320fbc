/*
 * Runs the wallet flows of seed member 1 through the app against the test server. Each test logs
 * in, opens a screen, taps and types, and waits for toasts, texts or list contents. It then checks
 * that three places agree: the screen, the stored preferences read with pref, and the server's
 * record read through member() or ask(). Shared helpers open the 我的 tab, add a bank card, type an
 * amount and pay password into the pay dialog, and walk the recharge and membership screens.
 * PayStandIn's paid flag decides whether a payment goes through, and the @After method resets it.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.dialog.MyBaseDialog;
import com.obderex.dialog.OkBaseDialog;
import com.obderex.stub.PayStandIn;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Wallet of seed member 1 (wallet 20.00, profits 7.00, pay password 123456): balance, earnings, cards, pay password, withdrawal, recharge, membership. */
public class WalletTest extends AppTest {
	/**
	 * This is the seed member's login phone, and the server keeps the captcha SMS under it for the
	 * pay-password test.
	 */
	private static final String PHONE = "13800000001";

	@After
	public void unpaid() {
		PayStandIn.setPaid(false);
	}

	@Test
	public void balanceAsksTheWalletOrOpensLogin() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		meTab(main);
		// When tapped while logged out, the balance row opens LoginActivity; after login nothing
		// has been fetched yet, so the stored wallet is still null.
		main.findViewById(R.id.wodeye).performClick();
		login(follow(main, LoginActivity.class), PHONE, "12345678");
		assertEquals(null, pref("wallet"));
		// The second tap, now logged in, fetches the wallet, which must be stored as 20.00 before
		// it is shown.
		main.findViewById(R.id.wodeye).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "20.00".equals(pref("wallet"));
			}
		});
		assertEquals("20.00", text(main, R.id.wodeye_num));
	}

	@Test
	public void earningsHandTheProfitsOnAndListTheRows() throws Exception {
		login(PHONE, "12345678");
		MainActivity main = start(MainActivity.class, null);
		meTab(main);
		// The 7.00 profits arrive after the tab opens, and the withdrawal screen's hint is built
		// from them, so this wait must come before the taps.
		waitFor(textIs(main, R.id.wodesy_num, "7.00"));
		main.findViewById(R.id.wodesy).performClick();
		ShouyiActivity shouyi = follow(main, ShouyiActivity.class);
		shouyi.findViewById(R.id.tixianlayout).performClick();
		TiXianActivity tixian = follow(shouyi, TiXianActivity.class);
		assertEquals("当前最多可提现7.00元", ((EditText) tixian.findViewById(R.id.tixiannumber)).getHint().toString());

		shouyi.findViewById(R.id.shouyijilulayout).performClick();
		ShouyiDetailActivity detail = follow(shouyi, ShouyiDetailActivity.class);
		final ListView list = (ListView) detail.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals("收益记录", text(detail, R.id.title));
		// Rows are printed as fields joined by " | ". The seeded earnings of 2.00, 2.00 and 3.00
		// add up to the 7.00 profits, and each row starts with a date that begins with a
		// four-digit year.
		assertTrue(shows(list), shows(list).matches("\\d{4}-.* \\| \\+2.00元 \\| .* \\| \\+2.00元 \\| .* \\| \\+3.00元 \\|"));
	}

	@Test
	public void cardsAreLookedUpBoundListedAndUnbound() throws Exception {
		login(PHONE, "12345678");
		MainActivity main = start(MainActivity.class, null);
		meTab(main);
		main.findViewById(R.id.tixian).performClick();
		final CardActivity card = follow(main, CardActivity.class);
		// Waiting for the hint to show means the card screen's first load has finished before any
		// card is added.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.findViewById(R.id.tixing).getVisibility() == View.VISIBLE;
			}
		});
		final ListView list = (ListView) card.findViewById(R.id.listView);
		addCard(card, "6225880012345678", "招商银行·借记卡");
		assertEquals("招商银行 | 借记卡 | 6225880012345678 |", shows(list));
		assertEquals(View.GONE, card.findViewById(R.id.tixing).getVisibility());
		// card_num on the server counts the bound cards: 1 after binding and 0 after the unbind
		// below.
		assertEquals("1", member().getString("card_num"));

		// The listener is called directly with position 0 to act as a long press on the first row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof MyBaseDialog);
		assertEquals("确认解绑该银行卡？", ((TextView) ask.findViewById(R.id.txt_title)).getText().toString());
		ask.findViewById(R.id.btn_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		assertFalse(ask.isShowing());
		assertEquals("0", member().getString("card_num"));

		addCard(card, "6217000012345678", "中国建设银行·借记卡");
		close(card);
		// Closing the card screen stores the count in the cardnum preference, which is 1 after the
		// second card is bound.
		assertEquals("1", pref("cardnum"));
		main.findViewById(R.id.tixian).performClick();
		final CardActivity again = follow(main, CardActivity.class);
		final ListView listed = (ListView) again.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed.getAdapter().getCount() == 1;
			}
		});
		assertEquals("中国建设银行 | 借记卡 | 6217000012345678 |", shows(listed));
	}

	@Test
	public void payPasswordIsSetWithThePhoneCaptcha() throws Exception {
		login(PHONE, "12345678");
		// withAll passes the profits as the "all" extra, which TiXianActivity shows in its hint;
		// here 7.00 matches the server.
		TiXianActivity tixian = start(TiXianActivity.class, withAll("7.00"));
		tixian.findViewById(R.id.mycode).performClick();
		final TiXianCodeActivity code = follow(tixian, TiXianCodeActivity.class);
		assertEquals("我们将发送验证码到" + PHONE, text(code, R.id.numberphone));
		code.findViewById(R.id.getyanzheng).performClick();
		waitFor(toastIs("验证码已下发,请注意查收。"));
		String sms = server.lastSms(PHONE);
		// Changing only the first digit (1 becomes 2, anything else becomes 1) gives a code that
		// differs from the real SMS in one place, so the refusal can only come from the captcha
		// check.
		type(code, R.id.tixianyz, (sms.charAt(0) == '1' ? "2" : "1") + sms.substring(1));
		type(code, R.id.tixiancode, "654321");
		code.findViewById(R.id.setcode).performClick();
		waitFor(toastIs("验证码错误"));
		assertFalse(code.isFinishing());
		// The failed attempt leaves the old password 123456 in force on the server.
		assertEquals("200", ask("paypwd?", "member_id=1&ref=ck&pay_pwd=123456").getString("result"));

		type(code, R.id.tixianyz, sms);
		code.findViewById(R.id.setcode).performClick();
		waitFor(finishing(code));
		assertEquals("支付密码设置成功", toast());
		assertEquals("200", ask("paypwd?", "member_id=1&ref=ck&pay_pwd=654321").getString("result"));
		// After the change succeeds, the new 654321 passes and the old 123456 is refused with 403.
		assertEquals("403", ask("paypwd?", "member_id=1&ref=ck&pay_pwd=123456").getString("result"));
	}

	@Test
	public void withdrawalMovesTheAmountOutOfTheProfits() throws Exception {
		login(PHONE, "12345678");
		TiXianActivity tixian = start(TiXianActivity.class, withAll("7.00"));
		// Withdrawing 5 of the 7.00 profits leaves 2.00, and the pref, the hint and the server
		// record must all show that amount.
		Dialog pay = askPay(tixian, "5", "123456");
		assertEquals("5元", ((TextView) pay.findViewById(R.id.paymoney)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The OK dialog taking the place of the pay dialog marks the withdrawal as
				// accepted.
				return ShadowDialog.getLatestDialog() instanceof OkBaseDialog;
			}
		});
		assertFalse(pay.isShowing());
		assertEquals("2.00", pref("profits"));
		assertEquals("当前最多可提现2.00元", ((EditText) tixian.findViewById(R.id.tixiannumber)).getHint().toString());
		assertEquals("2.00", member().getString("profits"));
	}

	@Test
	public void withdrawalRefusesEmptyTooLargeAndWrongPassword() throws Exception {
		login(PHONE, "12345678");
		// stored profits older than the server's 7.00
		TiXianActivity tixian = start(TiXianActivity.class, withAll("100.00"));
		tixian.findViewById(R.id.tixian).performClick();
		assertEquals("请输入提现金额", toast());
		// The amount 200 is more than the 100.00 the screen was given, so it is refused before any
		// pay dialog opens.
		type(tixian, R.id.tixiannumber, "200");
		tixian.findViewById(R.id.tixian).performClick();
		assertEquals("提现余额不足", toast());
		// A lone "." is not a number, so it gets a separate error toast from the too-large case.
		type(tixian, R.id.tixiannumber, ".");
		tixian.findViewById(R.id.tixian).performClick();
		assertEquals("提现余额错误", toast());
		// The amount 50 passes the local check against 100.00, but the wrong password makes the
		// server refuse it, and the dialog stays open for another try.
		Dialog pay = askPay(tixian, "50", "111111");
		waitFor(toastIs("支付密码错误"));
		assertTrue(pay.isShowing());
		((EditText) pay.findViewById(R.id.paycode)).setText("123456");
		pay.findViewById(R.id.btn_ok).performClick();
		// With the right password, the server compares 50 with its own 7.00 profits and refuses,
		// so the profits stay 7.00 even though the screen allowed the amount.
		waitFor(toastIs("可提现收益不足"));
		assertEquals("7.00", member().getString("profits"));
	}

	@Test
	public void unpaidRechargeAndMembershipCreditNothing() throws Exception {
		login(PHONE, "12345678");
		MainActivity main = start(MainActivity.class, null);
		meTab(main);
		// With paid false, the recharge fails, and the membership screen still opens; submitting
		// it fails too, and the screen stays open.
		ZhifuActivity zhifu = payScreens(main, "50", false);
		assertEquals("支付未完成，充值失败", toast());
		zhifu.findViewById(R.id.submit).performClick();
		assertEquals("支付未完成，会员未开通", toast());
		assertFalse(zhifu.isFinishing());
		JSONObject m = member();
		assertEquals("20.00", m.getString("wallet"));
		assertEquals("1", m.getString("lv_id"));
	}

	@Test
	public void paidRechargeAndMembershipAreCreditedAndShown() throws Exception {
		login(PHONE, "12345678");
		MainActivity main = start(MainActivity.class, null);
		meTab(main);
		waitFor(textIs(main, R.id.wodeye_num, "20.00"));
		// This is set only after the balance shows 20.00, so the recharge made next is the first
		// payment that succeeds.
		PayStandIn.setPaid(true);
		final ZhifuActivity zhifu = payScreens(main, "50", true);
		zhifu.findViewById(R.id.submit).performClick();
		waitFor(finishing(zhifu));
		assertEquals("会员开通成功", toast());
		JSONObject m = member();
		// 20.00 plus the 50 recharge gives 70.00, and the wallet stays 70.00 after the membership,
		// so that purchase is not drawn from the wallet; lv_id goes from 1 to 2.
		assertEquals("70.00", m.getString("wallet"));
		assertEquals("2", m.getString("lv_id"));
		// The new balance and the grade image are checked only after main is resumed, not on the
		// tab opened before payment.
		resume(main);
		assertEquals("70.00", text(main, R.id.wodeye_num));
		assertEquals(R.drawable.number_three, art(main.findViewById(R.id.grade)));
	}

	/** 我的充值: ordinary recharge of money (waits for its reply when paid), then membership goods, the second one opened. */
	private ZhifuActivity payScreens(MainActivity main, String money, boolean paid) throws Exception {
		main.findViewById(R.id.wodecz).performClick();
		ChongzhiActivity cz = follow(main, ChongzhiActivity.class);
		// The recharge form stays hidden until the ordinary-recharge option is tapped.
		assertEquals(View.GONE, cz.findViewById(R.id.czlayout).getVisibility());
		cz.findViewById(R.id.putongcz).performClick();
		assertEquals(View.VISIBLE, cz.findViewById(R.id.czlayout).getVisibility());
		type(cz, R.id.editmoney, money);
		cz.findViewById(R.id.wxpay).performClick();
		cz.findViewById(R.id.register).performClick();
		if (paid) {
			// 20.00 plus 50 makes 70.00, which appears in the toast and is stored in the wallet
			// pref.
			waitFor(toastIs("充值成功，余额：70.00"));
			assertEquals("70.00", pref("wallet"));
		}
		cz.findViewById(R.id.huiyuancz).performClick();
		HuiyuanActivity hy = follow(cz, HuiyuanActivity.class);
		final ListView list = (ListView) hy.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getChildCount counts rows that have been laid out, so this also waits for
				// layout; the click below needs child 1 to exist.
				return list.getChildCount() == 2;
			}
		});
		assertEquals("黄金会员 | 黄金会员一个月，专属会员标识 | 30.00元 | 钻石会员 | 钻石会员三个月，专属会员标识 | 68.00元 |", shows(list));
		// Position 1 picks the second goods row, so ZhifuActivity then carries that row's id "2"
		// and its price 68.00.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ZhifuActivity zhifu = follow(hy, ZhifuActivity.class);
		assertEquals("2", zhifu.getIntent().getStringExtra("id"));
		assertEquals("￥68.00", text(zhifu, R.id.textmoney));
		return zhifu;
	}

	/** Opens the 我的 tab (its fragment's views come with the next loop). */
	private static void meTab(MainActivity main) {
		main.findViewById(R.id.gerenlayout).performClick();
		// idle lets the fragment's views be created before callers look them up by id.
		idle();
	}

	/** Adds a card through AddcardActivity (number looked up, then bound) and hands the result back. */
	private void addCard(CardActivity card, String number, final String bank) throws Exception {
		card.findViewById(R.id.register).performClick();
		// The intent that CardActivity launched is reused, so AddcardActivity is built from the
		// same request and its result can be handed back with it.
		Intent asked = started(card, AddcardActivity.class);
		final AddcardActivity add = start(AddcardActivity.class, asked);
		type(add, R.id.name, "张三");
		type(add, R.id.cardnumber, number);
		// bind before the bank is looked up
		add.findViewById(R.id.bind).performClick();
		assertEquals("请输入银行卡号", toast());
		// Typing the number starts the bank lookup; the second bind tap succeeds only after the
		// lookup's result fills showcard.
		waitFor(textIs(add, R.id.showcard, bank));
		add.findViewById(R.id.bind).performClick();
		waitFor(finishing(add));
		assertEquals("绑定成功", toast());
		// The result is delivered by hand with the original intent, so CardActivity's
		// onActivityResult runs and the list checks that follow see the new card.
		shadowOf(card).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		close(add);
		idle();
	}

	/** Types the amount, taps 提现 and confirms the pay password in PayBaseDialog. */
	private Dialog askPay(TiXianActivity tixian, String amount, String password) {
		type(tixian, R.id.tixiannumber, amount);
		tixian.findViewById(R.id.tixian).performClick();
		// There is no wait between the tap and this lookup, so the pay dialog must already be
		// showing once the click returns.
		Dialog pay = ShadowDialog.getLatestDialog();
		((EditText) pay.findViewById(R.id.paycode)).setText(password);
		pay.findViewById(R.id.btn_ok).performClick();
		return pay;
	}

	private static Intent withAll(String profits) {
		return new Intent(RuntimeEnvironment.getApplication(), TiXianActivity.class).putExtra("all", profits);
	}

	/** What the stand-in server holds for member 1. */
	private JSONObject member() throws Exception {
		// ref=details returns the member's fields, which the tests read as strings with getString.
		return ask("members?", "member_id=1&ref=details");
	}
}
