/*
 * Declares the SDK's contract with the DSS server: every request method returns void and hands its
 * outcome to a callback whose type matches the result, from a bare success signal to a user,
 * certificate, device, document, PDF, policy or operation list. Most calls are scoped to a
 * DSSUser, while user lookup, registration and policy retrieval are not. Several calls share a
 * request body or a callback type, so the method name alone tells them apart.
 */
package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsHistoryCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserNetworkCallback;

/**
 * Callback-based server API. Each call reports through its callback instead of a return value, and
 * most take the DSSUser whose service settings and credentials the request belongs to.
 */
interface DssNetworkClient {

  /**
   * Answers with a user through DSSUserNetworkCallback, the same callback type used by the
   * registration and lookup calls below.
   */
  void requestUser(DSSUser user, NetworkRequest.CheckDeviceInfoRequest request, DSSUserNetworkCallback callback);

  /**
   * Apart from getCertificates, this is the only certificate call with a typed callback; the
   * status changes below all report through the plain DSSNetworkCallback.
   */
  void requestCertificate(DSSUser user, NetworkRequest.CertRequest value, DSSCertificateNetworkCallback callback);

  /**
   * rejectDevice, approveDevice and deleteDevice take the same KidDeviceInfoRequest body and plain
   * callback, so the request type alone does not tell them apart.
   */
  void rejectDevice(DSSUser user, NetworkRequest.KidDeviceInfoRequest value, DSSNetworkCallback callback);

  void revokeCertificate(DSSUser user, NetworkRequest.RevokeCertRequest value, DSSNetworkCallback callback);

  void deleteCertificate(DSSUser user, NetworkRequest.DeleteCertRequest value, DSSNetworkCallback callback);

  void holdCertificate(DSSUser user, NetworkRequest.HoldCertRequest value, DSSNetworkCallback callback);

  void installCertificate(DSSUser user, NetworkRequest.InstallCertRequest value, DSSNetworkCallback callback);

  void setCertificateName(DSSUser user, NetworkRequest.SetCertFriendlyNameRequest value, DSSNetworkCallback callback);

  void setDefaultCertificate(DSSUser user, NetworkRequest.SetCertDefaultRequest value, DSSNetworkCallback callback);

  void unholdCertificate(DSSUser user, NetworkRequest.UnholdCertRequest value, DSSNetworkCallback callback);

  /**
   * Sends verification info and answers with one device, through the same callback type that
   * getDevice uses.
   */
  void requestDevice(DSSUser user, NetworkRequest.VerifyInfoRequest value, DSSDeviceNetworkCallback callback);

  /**
   * Takes only the user, unlike requestDevice, which also sends a VerifyInfoRequest.
   */
  void getDevice(DSSUser user, DSSDeviceNetworkCallback callback);

  /**
   * getDevices and getDeviceList share DSSDevicesNetworkCallback, so both deliver to the same kind
   * of handler.
   */
  void getDevices(DSSUser user, DSSDevicesNetworkCallback callback);

  void getCertificates(DSSUser user, DSSCertificatesNetworkCallback callback);

  /**
   * The caller supplies the SHA-256 of the uploaded content alongside the request body.
   */
  void getDocumentId(DSSUser user, byte[] sha256Hash, NetworkRequest.UploadDataRequest value, DSSDocumentIdNetworkCallback callback);

  /**
   * Keyed by a String documentId, as are getPdfDocument and getDocumentBinaryData.
   */
  void getDocument(DSSUser user, String documentId, DSSDocumentNetworkCallback callback);

  /**
   * Requests a PDF rendering of a stored document in the given output format, with the signature
   * profile and position passed as raw ints.
   */
  void getPdfDocument(DSSUser user, String documentId, NetworkRequest.OutputFormat format, int signatureProfile, int position, DSSPDFNetworkCallback callback);

  /**
   * Takes the same ApproveRequest as approveOperationWithResult; this one only signals completion,
   * while that one delivers through DSSSignResultNetworkCallback.
   */
  void approveOperation(DSSUser user, DSSOperationsManager.ApproveRequest value, DSSNetworkCallback callback);

  void getPolicySignServer(DSSUser user, boolean isNextUpdate, DSSPolicySignServerNetworkCallback callback);

  void getDocumentBinaryData(DSSUser user, String documentId, DSSGetDocumentBinaryDataCallback callback);

  /**
   * Needs no DSSUser, since the lookup uses only the RegInfoRequest; getUserByIdAlt has the
   * identical signature.
   */
  void getUserById(NetworkRequest.RegInfoRequest value, DSSUserNetworkCallback callback);

  /**
   * Unlike most calls, this takes no DSSUser; the user does not exist yet, and its token and
   * handle travel in UserRequestData.
   */
  void registerUser(NetworkRequest.RegInfoRequest value, User.UserRequestData data, DSSUserNetworkCallback callback);

  void approveDevice(DSSUser user, NetworkRequest.KidDeviceInfoRequest value, DSSNetworkCallback callback);

  void getDeviceList(DSSUser user, DSSDevicesNetworkCallback callback);


  /**
   * The payload travels as an already built String alongside its OperationType.
   */
  void sendOperation(DSSUser user, DSSOperationsManager.OperationType type, String stringPayload, DSSOperationsNetworkCallback callback);

  /**
   * Paged history filtered by the listed operation states.
   */
  void getOperationsHistory(DSSUser user, int page, int pageSize, int[] states, DSSOperationsHistoryCallback callback);

  void getUserByIdAlt(NetworkRequest.RegInfoRequest value, DSSUserNetworkCallback callback);

  void deleteDevice(DSSUser user, NetworkRequest.KidDeviceInfoRequest value, DSSNetworkCallback callback);

  void approveOperationWithResult(DSSUser user, DSSOperationsManager.ApproveRequest value, DSSSignResultNetworkCallback callback);

  /**
   * This is the only request call that takes neither a user nor a request body.
   */
  void getPolicy(DSSPolicyNetworkCallback callback);

  /**
   * Number of requests issued but not yet completed; it returns synchronously, unlike the rest of
   * the interface.
   */
  int pendingCount();
}
