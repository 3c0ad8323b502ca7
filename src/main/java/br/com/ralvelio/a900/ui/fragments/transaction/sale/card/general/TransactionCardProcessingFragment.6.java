package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.processors.InquiryBillPaymentProcessor;
import br.com.ralvelio.a900.internal.processors.SendAdviceProcessor;
import br.com.ralvelio.a900.internal.processors.UndoTransactionProcessor;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.HexUtil;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.InquiryBillPaymentRequestData;
import br.com.ralvelio.a900.vo.request.SendAdviceRequestData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.request.UndoTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendBillPaymentResponseData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import java.text.SimpleDateFormat;

// Sends advice, bill payment inquiry and bill payment purchase undo to the host, each on
// a background thread, and reports the outcome through the matching handler.
public class TransactionCardProcessingFragment extends RalvelioFragment
{
	private String messageErrorAdditional;
	private Context context;
	private PaymentMethod paymentMethod;
	private double amount;
	private short installments;
	private SaidaComandoFinishChip retFinishChip;
	private BillData billData;
	private boolean undoSent;
	private int currentInquiryAttempt;
	private ParametersSingleton parameters;
	private SendBillPaymentResponseData billPaymentResponseData;
	String encryptedPartCardNumber;
	int acquirerMasterKeyIndex;

	private boolean canAbortOperation = true;

	private SendTransactionResponseData cardTransactionResponseData = null;
	private SendCardTransactionRequestData cardTransactionRequestData = null;
	private Fragment fragment;
	private CardData cardData;
	private String track2;
	private TextView txtTitle;
	private RelativeLayout rlProcessing;
	private RelativeLayout rlRemoveCard;
	private RelativeLayout rlGetCard;
	private TextView txtProcessingDetail;
	private RelativeLayout rlPassword;
	private LinearLayout llMenuBc;
	private RelativeLayout rlPrinting;
	private String cardNumber;

	private final HandlerSendBillPaymentPurchaseUndoToHost handlerSendBillPaymentPurchaseUndoToHost = new HandlerSendBillPaymentPurchaseUndoToHost(this);
	private final HandlerSendBillPaymentInquiryToHost handlerSendBillPaymentInquiryToHost = new HandlerSendBillPaymentInquiryToHost(this);
	private final HandlerSendAdviceToHost handlerSendAdviceToHost = new HandlerSendAdviceToHost(this);

	final void sendAdviceToHost()
	{
		this.canAbortOperation = false;
		this.rlProcessing.setVisibility(View.VISIBLE);
		this.rlPassword.setVisibility(View.GONE);
		this.rlRemoveCard.setVisibility(View.GONE);
		this.rlGetCard.setVisibility(View.GONE);
		this.llMenuBc.setVisibility(View.GONE);
		this.rlPrinting.setVisibility(View.GONE);
		this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));
		this.txtProcessingDetail.setText(this.getString(R.string.ralvelio_a920_sdk_message_processing_advice).toUpperCase());

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SendAdviceProcessor sendAdviceProcessor = null;

				try
				{
					if (TransactionCardProcessingFragment.this.parameters.getGeneralParameters(TransactionCardProcessingFragment.this.context).isTransactionAdviceAllowed() == true && TransactionCardProcessingFragment.this.paymentMethod != PaymentMethod.CARD_WITHDRAWAL)
					{
						SendAdviceRequestData requestData = new SendAdviceRequestData();

						requestData.setAmount( ConversionHelper.currencyAmountToLong(TransactionCardProcessingFragment.this.amount));
						requestData.setInstallmentsNumber(TransactionCardProcessingFragment.this.installments);
						requestData.setCaptureType(TransactionCardProcessingFragment.this.cardData.getCaptureType());

						if (TransactionCardProcessingFragment.this.cardTransactionResponseData != null)
						{
							requestData.setNsuTransaction(TransactionCardProcessingFragment.this.cardTransactionRequestData.getNsuTransaction());
							requestData.setTransactionTimestamp(TransactionCardProcessingFragment.this.cardTransactionRequestData.getTransactionTimestamp());
							requestData.setNsuRalvelio(TransactionCardProcessingFragment.this.cardTransactionResponseData.getNsuRalvelio());
						}
						requestData.setPaymentMethod(TransactionCardProcessingFragment.this.paymentMethod);

						if (TransactionCardProcessingFragment.this.retFinishChip.obtemDadosEMV() != null)
							requestData.setEmvTags( HexUtil.byteArrayToHex(TransactionCardProcessingFragment.this.retFinishChip.obtemDadosEMV()));

						requestData.setCardExpirationDate((new SimpleDateFormat("yyMM")).format(TransactionCardProcessingFragment.this.cardData.getCardExpirationDate()));
						requestData.setEncryptedPartCardNumber(TransactionCardProcessingFragment.this.encryptedPartCardNumber);
						requestData.setMaskedCardNumber(TransactionCardProcessingFragment.this.cardNumber);
						requestData.setLast4DigitsCard(TransactionCardProcessingFragment.this.cardData.getLast4Pan());
						requestData.setAcquirerMasterKeyIndex(TransactionCardProcessingFragment.this.acquirerMasterKeyIndex);

						sendAdviceProcessor = new SendAdviceProcessor(TransactionCardProcessingFragment.this.context, TransactionCardProcessingFragment.this.getSdk().getSerialNumber(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getAppVersion(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getTerminalLogicalKeysIndexes(TransactionCardProcessingFragment.this.context), requestData);

						sendAdviceProcessor.execute();
					}
				}
				catch (ValidationException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
				}
				catch (SocketConnectionException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(TransactionCardProcessingFragment.this.context, e.getErrorCode());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
				}
				finally
				{
					TransactionCardProcessingFragment.this.handlerSendAdviceToHost.sendMessage(TransactionCardProcessingFragment.this.handlerSendAdviceToHost.obtainMessage());
				}
			}
		}).start();
	}

	private void sendBillPaymentInquiryToHost()
	{
		this.canAbortOperation = false;
		this.rlProcessing.setVisibility(View.VISIBLE);
		this.rlPassword.setVisibility(View.GONE);
		this.rlRemoveCard.setVisibility(View.GONE);
		this.rlGetCard.setVisibility(View.GONE);
		this.llMenuBc.setVisibility(View.GONE);
		this.rlPrinting.setVisibility(View.GONE);
		this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

		final Handler handler = new Handler();
		final Runnable myRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				InquiryBillPaymentProcessor inquiryBillPaymentProcessor;

				try
				{
					InquiryBillPaymentRequestData requestData = new InquiryBillPaymentRequestData();

					requestData.setNsuRalvelio(TransactionCardProcessingFragment.this.cardTransactionResponseData.getNsuRalvelio());
					requestData.setTypeableLine(TransactionCardProcessingFragment.this.billData.getTypeableLine());

					inquiryBillPaymentProcessor = new InquiryBillPaymentProcessor(TransactionCardProcessingFragment.this.context, TransactionCardProcessingFragment.this.getSdk().getSerialNumber(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getAppVersion(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getTerminalLogicalKeysIndexes(TransactionCardProcessingFragment.this.context), requestData, 20 * 1000);

					TransactionCardProcessingFragment.this.currentInquiryAttempt = 1;

					// Retry up to three times on timeouts
					while (TransactionCardProcessingFragment.this.currentInquiryAttempt <= 3)
					{
						try
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									TransactionCardProcessingFragment.this.txtProcessingDetail.setText(TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_processing_inquiring_transaction_due_bill_payment_error, TransactionCardProcessingFragment.this.currentInquiryAttempt).toUpperCase());
								}
							});

							TransactionCardProcessingFragment.this.billPaymentResponseData = inquiryBillPaymentProcessor.execute();
							break;
						}
						catch (SocketConnectionTimeoutException e)
						{
							TransactionCardProcessingFragment.this.currentInquiryAttempt++;
						}
					}

				}
				catch (ValidationException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
				}
				catch (SocketConnectionException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(TransactionCardProcessingFragment.this.context, e.getErrorCode());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
				}
				finally
				{
					TransactionCardProcessingFragment.this.handlerSendBillPaymentInquiryToHost.sendMessage(TransactionCardProcessingFragment.this.handlerSendBillPaymentInquiryToHost.obtainMessage());
				}
			}
		};

		new Thread(myRunnable).start();
	}

	private void sendBillPaymentPurchaseUndoToHost()
	{
		this.canAbortOperation = false;
		this.rlProcessing.setVisibility(View.VISIBLE);
		this.rlPassword.setVisibility(View.GONE);
		this.rlRemoveCard.setVisibility(View.GONE);
		this.rlGetCard.setVisibility(View.GONE);
		this.llMenuBc.setVisibility(View.GONE);
		this.rlPrinting.setVisibility(View.GONE);
		this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

		final Handler handler = new Handler();
		final Runnable myRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				UndoTransactionProcessor undoTransaction;

				try
				{
					UndoTransactionRequestData requestData = new UndoTransactionRequestData();

					requestData.setAmount(TransactionCardProcessingFragment.this.cardTransactionRequestData.getAmount());
					requestData.setCaptureType(TransactionCardProcessingFragment.this.cardTransactionRequestData.getCaptureType());
					requestData.setCardExpirationDate(TransactionCardProcessingFragment.this.cardTransactionRequestData.getCardExpirationDate());
					requestData.setEncryptedPartCardNumber(TransactionCardProcessingFragment.this.cardTransactionRequestData.getEncryptedPartCardNumber());
					requestData.setOriginalNsuTransaction(TransactionCardProcessingFragment.this.cardTransactionRequestData.getNsuTransaction());
					requestData.setOriginalTransactionTimestamp(TransactionCardProcessingFragment.this.cardTransactionRequestData.getTransactionTimestamp());
					requestData.setLast4DigitsCard(TransactionCardProcessingFragment.this.cardData.getLast4Pan());
					requestData.setPaymentMethod(TransactionCardProcessingFragment.this.cardTransactionRequestData.getPaymentMethod());
					requestData.setAcquirerMasterKeyIndex(TransactionCardProcessingFragment.this.acquirerMasterKeyIndex);
					requestData.setTrack2(TransactionCardProcessingFragment.this.track2);
					requestData.setCardNumber(TransactionCardProcessingFragment.this.cardData.getPan());

					undoTransaction = new UndoTransactionProcessor(TransactionCardProcessingFragment.this.context, TransactionCardProcessingFragment.this.getSdk().getSerialNumber(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getAppVersion(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getTerminalLogicalKeysIndexes(TransactionCardProcessingFragment.this.context), requestData);

					TransactionCardProcessingFragment.this.currentInquiryAttempt = 1;

					TransactionCardProcessingFragment.this.undoSent = true;

					// Retry up to three times on timeouts
					while (TransactionCardProcessingFragment.this.currentInquiryAttempt <= 3)
					{
						try
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									TransactionCardProcessingFragment.this.txtProcessingDetail.setText(TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_processing_undo_transaction_due_bill_payment_error, TransactionCardProcessingFragment.this.currentInquiryAttempt).toUpperCase());
								}
							});

							undoTransaction.execute();
							break;
						}
						catch (SocketConnectionTimeoutException e)
						{
							TransactionCardProcessingFragment.this.currentInquiryAttempt++;
						}
					}

				}
				catch (ValidationException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
				}
				catch (SocketConnectionException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(TransactionCardProcessingFragment.this.context, e.getErrorCode());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
				}
				finally
				{
					TransactionCardProcessingFragment.this.handlerSendBillPaymentPurchaseUndoToHost.sendMessage(TransactionCardProcessingFragment.this.handlerSendBillPaymentPurchaseUndoToHost.obtainMessage());
				}
			}
		};

		new Thread(myRunnable).start();
	}
}
