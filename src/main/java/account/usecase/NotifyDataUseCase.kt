package account.usecase

import app.vpn.repository.NotifyDataRepository

/**
 * The repository is only a constructor parameter, and no member keeps it.
 */
class NotifyDataUseCase(
    notifyDataRepository: NotifyDataRepository
) {
}
