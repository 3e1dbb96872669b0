/*
 * Declares a use case that is built from an account data repository and has no members of its own.
 */
package account.usecase

import app.vpn.repository.AccountDataRepository

class AccountDataUseCase(accountDataRepository: AccountDataRepository)
