/*
 * Declares a use case that takes a LineDataRepository and has no members.
 */
package account.usecase

import app.vpn.repository.LineDataRepository

class LineDataUseCase(
    lineDataRepository: LineDataRepository
) {
}
